/*
 * AudioTrack subclass: the constructor passes every argument straight to AudioTrack, and
 * setStereoVolume only delegates to the inherited method.
 */
package x1.Studio.Core;

import android.media.AudioTrack;

public class MyAudioTrack extends AudioTrack
{
	public MyAudioTrack(int streamType, int sampleRateInHz, int channelConfig,int audioFormat, 
            int bufferSizeInBytes, int mode) throws IllegalArgumentException {
		super(streamType, sampleRateInHz, channelConfig,audioFormat, 
        bufferSizeInBytes, mode);
         
	}

	public int setStereoVolume(float leftGain, float rightGain) {
		return super.setStereoVolume(leftGain, rightGain);
	}

}
