package com.norraro.musicplayer.soundclound.object;

/**
 * An entry of the top songs chart of a country.
 */
public class TopMusicObject {
	private String name;
	private String artist;
	private String imageUrl;

	public TopMusicObject(String name, String artist, String imageUrl) {
		this.name = name;
		this.artist = artist;
		this.imageUrl = imageUrl;
	}

	public String getName() {
		return name;
	}

	public String getArtist() {
		return artist;
	}

	public String getImageUrl() {
		return imageUrl;
	}
}
