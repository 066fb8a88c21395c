/*
 * Reads metadata tags from a media file through native code bound to one handle. load stores the
 * path, runs native init and records in loaded whether init returned non-zero. The string and int
 * getters return native results as they are. getBpm is the only getter that converts: it parses
 * the native string and falls back to 0.
 */
package com.lannedor.audio;

public class TagEditor
{
    String path;
    boolean loaded = false;

    int handle;

    public TagEditor (String path, int handle)
    {
        // The handle argument is kept for the native calls. loaded records whether native init returned
        // non-zero for this path.
        this.handle = handle;
        loaded = load (path);
    }

    public boolean load (String path)
    {
        this.path = path;
        // Stores and returns the same flag, so a later load that fails sets loaded back to false.
        return loaded = initNative (handle, path) != 0;
    }

    private native int initNative (int handle, String path);
    private native String getTitleNative (int handle);
    private native String getArtistNative (int handle);
    private native String getAlbumNative (int handle);
    private native String getGenreNative (int handle);
    private native String getComposerNative (int handle);
    private native String getBpmNative (int handle);
    private native int getYearNative (int handle);
    private native int getTrackNative (int handle);
    private native int getDurationNative (int handle);

    public String getTitle ()
    {
        return getTitleNative (handle);
    }

    public String getArtist ()
    {
        return getArtistNative (handle);
    }

    public String getAlbum ()
    {
        return getAlbumNative (handle);
    }

    public String getGenre ()
    {
        return getGenreNative (handle);
    }

    public String getComposer ()
    {
        return getComposerNative (handle);
    }

    public float getBpm ()
    {
        String bpm = getBpmNative (handle);
        if (bpm != null && bpm.length() > 0)
        {
            float result;
            try
            {
                result = Float.parseFloat (bpm);
            }
            catch (NumberFormatException e)
            {
                return 0;
            }
            // Float.parseFloat accepts strings such as NaN and Infinity, so these checks keep them
            // out. For example, "128.5" gives 128.5, while "NaN", "abc", an empty string or null
            // give 0.
            if (!Float.isNaN (result) && !Float.isInfinite (result))
                return result;
        }
        else return 0;
        return 0;
    }

    public int getYear ()
    {
        return getYearNative (handle);
    }

    public int getTrack ()
    {
        return getTrackNative (handle);
    }

    public int getDuration ()
    {
        return getDurationNative (handle);
    }
}
