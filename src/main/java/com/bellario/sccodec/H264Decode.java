/*
 * Wraps a native Decoder so callers can push encoded H.264 frames and read back decoded YUV bytes.
 * decode copies each frame into a reusable direct input buffer and hands it to the decoder. When a
 * frame is ready, it decodes into a second direct buffer sized for the current resolution. It then
 * copies that output into yuvbuf and records the width and height. initDecoder must run before
 * decode, and destroyDecoder releases both native buffers before the decoder itself. capture turns
 * the latest yuvbuf into RGB through OnlineService.
 */
package com.bellario.sccodec;

import android.content.Context;

import com.danale.video.jni.Decoder;
import com.bellario.displaymodule.DisplayManagerView;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import x1.Studio.Core.OnlineService;

/**
 * 封装decoder接口，提供yuv数据的获取
 */
public class H264Decode
{
    private static final int DEFAULT_BUFFER_SIZE = 100 * 1000;

    private Decoder decoder;
    /**
     * Input buffer reused across frames; checkAndAdjustBufferSize grows it only when a frame is
     * larger than its capacity.
     */
    private ByteBuffer mPreDecodeByteBuffer = null;
    /**
     * Output buffer, kept while the resolution is unchanged and allocated anew when it changes.
     */
    private ByteBuffer mDecodedByteBuffer = null;
    /**
     * Starts at 1920*1080*3/2 = 3,110,400 bytes; each successful decode replaces it with a new
     * array of exactly the decoded output size.
     */
    public byte[] yuvbuf;
    /**
     * Stays -1 until decode first reads valid dimensions from the decoder.
     */
    public int mWidth = -1;
    public int mHeight = -1;
    DisplayManagerView displayManagerView;
    
    public void initDecoder(Context context,int displayIndex) {
        // The decoder is created only once, so repeated calls keep the existing instance and its
        // buffers.
        if (decoder == null) {
            decoder = new Decoder(context, displayIndex);
            decoder.setFormat(0);
        }
        if (yuvbuf == null ) 
        { 
        	yuvbuf = new byte[1920*1080*3/2];
        }
    }
     
    /**
     * Buffers are freed through the decoder, so they must be released before the decoder is
     * destroyed; initDecoder is needed again before the next decode.
     */
    public void destroyDecoder() {
        if (mPreDecodeByteBuffer != null) {
            decoder.freeDecodeBuffer(mPreDecodeByteBuffer);
            mPreDecodeByteBuffer = null;
        }
        if (mDecodedByteBuffer != null) {
            decoder.freeDecodeBuffer(mDecodedByteBuffer);
            mDecodedByteBuffer = null;
        }		
        
        if (null != decoder) {
            decoder.destroy();
            decoder = null;
        }
    }
 
    /**
     * Returns 0 when a new frame was copied into yuvbuf. Returns -1 when no frame is ready, a
     * reported size or dimension is -1, or decoding fails. Returns -2 when the output size turns
     * -1 during reallocation.
     */
    public int decode(boolean isIFrame,byte[] frameBuffer){
    	// The buffer comes back rewound or newly allocated, so put always writes from position 0.
    	mPreDecodeByteBuffer = checkAndAdjustBufferSize(mPreDecodeByteBuffer, frameBuffer.length);
        mPreDecodeByteBuffer.put(frameBuffer);
        // The frame length is passed explicitly because the buffer's capacity can exceed the
        // frame, leaving stale bytes from an earlier, larger frame past it.
        decoder.consumeNalUnitsFromDirectBuffer(mPreDecodeByteBuffer, frameBuffer.length, System.currentTimeMillis(), isIFrame);
    
        if(decoder.isFrameReady()){
        	int sizeOfByteBuffer = decoder.getOutputByteSize();
        	int width = decoder.getWidth();
            int height = decoder.getHeight();
            
            if((sizeOfByteBuffer != -1 && height != -1) && width != -1){
          	    // Same dimensions as the last frame: the existing output buffer is only rewound,
          	    // not reallocated.
          	    if (mDecodedByteBuffer != null && mWidth == width && mHeight == height) {
                   mDecodedByteBuffer.rewind();
                } else {
                    mWidth = width;
                    mHeight = height;
                    final int size = decoder.getOutputByteSize();
                    if (size == -1) {
                        return -2;
                    }
                    mDecodedByteBuffer = decoder.allocDecodeBuffer(size);//分配内存
                    decoder.changeResolution();                    
                }
                /* native decode method (H264 --->YUV420p)*/
                long result = decoder.decodeFrameToDirectBuffer(mDecodedByteBuffer, 0, null, 0);                               
                if (result != -1) {
                	mDecodedByteBuffer.position(0);
                    // Callers that kept the previous yuvbuf reference keep the old frame, since a
                    // new array is assigned here.
                    yuvbuf = decodeValue(mDecodedByteBuffer); 
                }else{
                	return -1;
				}
            }else{
            	return -1;
			}
        }else{
        	return -1;
        }
        return 0;
    }
    
    /**
     * Copies the bytes between position and limit into a new array and advances the position to
     * the limit; with position 0 and limit 1,382,400 the result has 1,382,400 bytes.
     */
    public byte[] decodeValue(ByteBuffer mDecodedByteBuffer){
  
    	 final int length = mDecodedByteBuffer.limit() - mDecodedByteBuffer.position();
         final byte[] decodeData = new byte[length];
         mDecodedByteBuffer.get(decodeData);
		return decodeData;
    }

    /**
     * Check if the buffer size is large enough and allocate it again if needed.
     *
     * @param buffer
     * @param newSize
     * @return if the buffer is large enough, it will return the given buffer;
     * otherwise, new buffer will be allocated. And the old buffer will be
     * freed.
     */
    private ByteBuffer checkAndAdjustBufferSize(ByteBuffer buffer, int newSize) {
        // With no buffer yet, allocates exactly newSize. For example, a 60,000-byte first frame
        // gets a 60,000-byte buffer, and a later 40,000-byte frame reuses it after a rewind.
        if(buffer == null) {
            return decoder.allocDecodeBuffer(newSize);
        } else if (buffer.capacity() < newSize) {
            if (decoder != null) {
                decoder.freeDecodeBuffer(buffer);
            }
            return decoder.allocDecodeBuffer(newSize);
        } else {
            // Rewind only resets the position to 0; bytes from earlier frames stay in the buffer.
            buffer.rewind();
            return buffer;
        }
    }
        
    /**
     * Reports the last dimensions decode recorded, which are set even if that decode then returned
     * -1 or -2.
     */
    public int getWidth(){
    	return	mWidth;
    }
    
    public int getHeight(){
    	return mHeight;
    } 
     
    /**
     * Returns the live array, which the next successful decode replaces rather than overwrites.
     */
    public byte[] getYUVData(){
    	return yuvbuf;
    }
    
	/**
	 * rgbData must be allocated by the caller for mWidth x mHeight; before the first decoded frame
	 * both are -1.
	 */
	public void capture(byte[] rgbData) {
		OnlineService.sccYuv2Rgb(yuvbuf, rgbData, mWidth, mHeight);
	}
}
