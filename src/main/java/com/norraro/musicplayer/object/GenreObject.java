package com.norraro.musicplayer.object;

/**
 * A genre of the catalogue: the name shown and the keyword searched.
 */
public class GenreObject {
    private String name;
    private String keyword;

    public GenreObject(String name, String keyword) {
        this.name = name;
        this.keyword = keyword;
    }

    public String getName() {
        return name;
    }

    public String getKeyword() {
        return keyword;
    }
}
