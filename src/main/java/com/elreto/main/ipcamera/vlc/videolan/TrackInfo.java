/*
 * A plain holder for one media track's metadata and format details. Fields are public and filled
 * in directly. Title, artist and other tags are text, and the format details are numbers that stay
 * 0 when unknown.
 */
package com.elreto.main.ipcamera.vlc.videolan;

public class TrackInfo{
	/**
	 * Values for Type. Note that Type starts at 0, which is TYPE_AUDIO, not TYPE_UNKNOWN.
	 */
	public static final int TYPE_UNKNOWN = -1;
	public static final int TYPE_AUDIO = 0;
	public static final int TYPE_VIDEO = 1;
	public static final int TYPE_TEXT = 2;
	public static final int TYPE_META = 3;
	
	/** Current media's title */
	public String Title = null;
	/** Current media's artist */
	public String Artist = null;
	/** Current media's genre */
	public String Genre = null;
	/** Current media's album */
	public String Album = null;
	/** Current media's Language */
	public String Language = null;
	/** Current media's Artowrk URL */
	public String ArtworkURL = null;

	/** The type of the track */
	public int Type = 0;
	
	/** Length (milliseconds) if known */
	public long Length = 0;
	
	/** Codec */
    public String       Codec           = null;

	/** Id (optional) */
	public int Id;
	
	/** Width (optional - only for Video ) */
	public int Width = 0;

	/** Height (optional - only for Video ) */
	public int Height = 0;
	
	/** Sample rate (optional - only for Audio) */
	public int Samplerate = 0;
	
	/** Channels (optional - only for Audio) */
	public int Channels = 0;

	/** Frame rate (optional - only for Video) */ 
	public float Framerate = 0;
}
