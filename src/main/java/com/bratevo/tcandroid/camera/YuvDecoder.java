/*
 * Turns a YUV420SP camera frame into JPEG bytes. A native routine fills an RGB int array, which is
 * drawn into one reused RGB_565 bitmap, rotated according to screen orientation and device model,
 * and compressed at quality 50. The bitmap is created by the constructors and freed by Destory,
 * and GetJpegDataN recreates it if it has been freed.
 */
package com.bratevo.tcandroid.camera;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.bratevo.tcandroid.TCCore;
import com.bratevo.tcandroid.data.DBParser;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class YuvDecoder
{  
	
	private final int INT_CAPA = 4;	// direct buffer에서 integer buffer를 얻을 때 int 하나당 필요한 byte 수
	private int width = 640;
	private int height = 480;
	Bitmap bmp;
	
	// load shared library
	static
	{  
	    // Static initialisation binds the native conversion methods before any instance exists; if
	    // the library cannot be loaded, the class fails to initialise.
	    System.loadLibrary("Yuv420SpDecoder");  
	} 
	
	public YuvDecoder(){ 
		bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
	}
	
	public YuvDecoder(int nWidth, int nHeight)
	{ 
		width = nWidth;
		height = nHeight;
		bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
	}
	
	public void Destory()
	{
		if(null != bmp)
		{
			bmp.recycle();
			bmp = null;
		}
	}
	
	public byte[] GetJpegDataN(byte[] yuv) throws Exception{  
		
		Bitmap threadBmp;
		int nWidth = width;
		int nHeight = height;
		// The frame size comes from the fields, not from yuv, so yuv must hold a frame of exactly
		// width x height.
		int [] rgb = new int[nWidth * nHeight];
		
		convertYuv420spToRgb(rgb, yuv, nWidth, nHeight);
		
		if(null == bmp)
			bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		
 		threadBmp = bmp;
		
		if(DBParser.m_bIsLandscape == false)
		{
			bmp.setPixels(rgb, 0, nWidth, 0, 0, nWidth, nHeight);
			// Portrait needs a quarter turn: the two listed models turn clockwise and all others
			// counterclockwise, so a 640x480 frame comes out as a 480x640 JPEG.
			if(TCCore.MODEL.mID == 36875 || TCCore.MODEL.mID == 36877)
				threadBmp = rotateImage(bmp, 90);
			else
				threadBmp = rotateImage(bmp, -90);
		}
		else
		{
			bmp.setPixels(rgb, 0, nWidth, 0, 0, nWidth, nHeight);
			
			if(TCCore.MODEL.mID == 36875)
				threadBmp = rotateImage(bmp, 180);
		}	
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		byte[] byteArray = null;

	    // Returns null rather than throwing when compression fails.
	    if(threadBmp.compress(Bitmap.CompressFormat.JPEG, 50, baos))
	    	byteArray = baos.toByteArray();  
	       
	    baos.flush();
	    baos.close();
		
	    return byteArray;  
	}  
		

	// Native method
	private final native void nYuv420spToRgb2( ByteBuffer byteBuffer, ByteBuffer yuv, int width, int height);  
	private final native void nYuv420spToRgb( ByteBuffer byteBuffer, ByteBuffer yuv, int width, int height);  
	
	// Convert Yuv420sp to Rgb
	public void convertYuv420spToRgb(  
	                                int iRgb[],
	                                byte iYuv[],
	                                int width,
	                                int height)
	{
		// Four bytes per pixel in native order, so the ints written into the direct buffer read
		// back correctly through asIntBuffer; for example, 640x480 needs 1,228,800 bytes.
		ByteBuffer byteBuffer = ByteBuffer.allocateDirect(iRgb.length * INT_CAPA).order(ByteOrder.nativeOrder());
		ByteBuffer yuvBuffer = ByteBuffer.allocateDirect( iYuv.length ).order(ByteOrder.nativeOrder());
		yuvBuffer.put(iYuv);
        nYuv420spToRgb2(byteBuffer, yuvBuffer, width, height);  

        byteBuffer.asIntBuffer().get(iRgb);
	}
	
	public Bitmap rotateImage(Bitmap src, float degree)
	{	    
	    // Matrix 객체 생성
	    Matrix matrix = new Matrix();

	    // 회전 각도 셋팅
	    matrix.postRotate(degree);

	    // 이미지와 Matrix 를 셋팅해서 Bitmap 객체 생성

	    Bitmap resultBmp = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
	    return resultBmp;
	}
   
}
