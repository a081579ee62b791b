/*
 * Carries one track's album artwork: type, URL, declared data length and raw image bytes.
 */
package com.bratevo.tcandroid.module.snp2.data;

public class MyMusicImageData {
    public int nTrackId = 0;
    public byte btAlbumArtworkType = 0;
    public String strURL = "";
    public int nAlbumArtworkDataLength = 0;
    public byte[] imageBuffer=null;
}
