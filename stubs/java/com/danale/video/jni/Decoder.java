/*
 * Stands in for com.danale.video.jni.Decoder, the vendor's native H.264 decoder behind
 * com.bellario.sccodec.H264Decode, which can't be had. It has the members H264Decode calls and
 * hands the decoding to the served pure-Java H.264 codec org.jcodec:jcodec (H264Decoder).
 *
 * Flow, as H264Decode drives it: allocDecodeBuffer gives direct buffers; the frame's NAL units
 * (Annex B, with start codes) are put at the start of one and handed to
 * consumeNalUnitsFromDirectBuffer, which decodes them; when a picture came out, isFrameReady is
 * true and getWidth, getHeight and getOutputByteSize tell its size (-1 until the first picture);
 * decodeFrameToDirectBuffer then writes it as planar YUV420 (I420: the Y plane, then U, then V,
 * one unsigned byte a sample) into a buffer of that size.
 */
package com.danale.video.jni;

import android.content.Context;

import java.nio.ByteBuffer;

import org.jcodec.codecs.h264.H264Decoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;

public class Decoder {
	/** Largest picture decoded: 1920x1080, in whole 16x16 macroblocks. */
	private static final int MaxWidth = 1920, MaxHeight = 1088;

	private H264Decoder decoder = new H264Decoder();
	private final byte[][] planes = Picture.create(MaxWidth, MaxHeight, ColorSpace.YUV420J).getData();
	/** The last decoded picture, cropped to its size, until it is written out. */
	private Picture picture;
	private int width = -1, height = -1;

	/**
	 * codec is the caller's codec number; the stand-in camera sends H.264 only, and that is what
	 * is decoded.
	 */
	public Decoder(Context context, int codec) {
	}

	/** 0: planar YUV420 output, the only format given. */
	public int setFormat(int format) {
		return format == 0 ? 0 : -1;
	}

	public ByteBuffer allocDecodeBuffer(int size) {
		return ByteBuffer.allocateDirect(size);
	}

	/** Direct buffers are freed by the garbage collector. */
	public int freeDecodeBuffer(ByteBuffer buffer) {
		return 0;
	}

	public int destroy() {
		decoder = null;
		picture = null;
		return 0;
	}

	/**
	 * Decodes the first length bytes of buffer (from its start, whatever its position). A frame
	 * that does not decode, such as a P frame before any key frame, gives no picture.
	 */
	public int consumeNalUnitsFromDirectBuffer(ByteBuffer buffer, int length, long timeMillis,
			boolean isIFrame) {
		ByteBuffer nals = buffer.duplicate();
		nals.clear();
		nals.limit(length);
		ByteBuffer copy = ByteBuffer.allocate(length);
		copy.put(nals);
		copy.flip();
		try {
			Picture decoded = decoder.decodeFrame(copy, planes);
			picture = decoded == null ? null : decoded.cropped();
		} catch (RuntimeException e) {
			picture = null;
		}
		if (picture == null) {
			return -1;
		}
		width = picture.getWidth();
		height = picture.getHeight();
		return 0;
	}

	public boolean isFrameReady() {
		return picture != null;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/** Bytes of one planar YUV420 picture, or -1 before the first one. */
	public int getOutputByteSize() {
		return width == -1 ? -1 : width * height * 3 / 2;
	}

	/** The output buffers are sized by the caller from getOutputByteSize. */
	public int changeResolution() {
		return 0;
	}

	/**
	 * Writes the ready picture into out from its start and returns timeMillis, or -1 when no
	 * picture is ready or out is too small. jcodec keeps samples as value - 128.
	 */
	public long decodeFrameToDirectBuffer(ByteBuffer out, long timeMillis, Object info,
			int flags) {
		Picture ready = picture;
		if (ready == null || out.capacity() < getOutputByteSize()) {
			return -1;
		}
		picture = null;
		out.clear();
		for (int plane = 0; plane < 3; plane++) {
			byte[] data = ready.getPlaneData(plane);
			int n = ready.getPlaneWidth(plane) * ready.getPlaneHeight(plane);
			for (int i = 0; i < n; i++) {
				out.put((byte) (data[i] + 128));
			}
		}
		out.flip();
		return timeMillis;
	}
}
