package com.pelbetor.cordova.plugin.logic.utils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Wraps raw PCM in a 44-byte WAV header. The header describes mono, 16-bit, 8000 Hz audio, so the
 * raw file must have been recorded that way.
 */
public class AudioUtils {
	///Recording Parameters
	 public static final int NUM_CHANNELS_CAPTURING = 1;
	 /**
	  * 8000 samples per second.
	  */
	 public static final int CAPTURE_SAMPLERATE=8*1000;
	 public static final int BYTES_PER_SAMPLE=2;
	 
    public static void rawToWave(final File rawFile, final File waveFile) throws IOException {

        // The file length is cast to int, so the whole file is held in memory.
        byte[] rawData = new byte[(int) rawFile.length()]; //reading data into the array from the file    
        DataInputStream input = null;
        try {
            input = new DataInputStream(new FileInputStream(rawFile));
            input.read(rawData);
        } finally {
            if (input != null) {
                input.close();
            }
        }

        DataOutputStream output = null;
        try {
		      output = new DataOutputStream(new FileOutputStream(waveFile));		      
		      // 8000 * 1 * 2 = 16000 bytes per second.
		      int byteRate = CAPTURE_SAMPLERATE * NUM_CHANNELS_CAPTURING * BYTES_PER_SAMPLE;
		      int totalAudioLen = rawData.length;

		      writeString(output, "RIFF"); //" RIFF/ Chunk   [4]"
		      // RIFF size counts everything after this field: 4 bytes "WAVE" + 24 bytes fmt chunk
		      // + 8 bytes data header + data. 16000 bytes of audio gives 16036.
		      writeInt(output, totalAudioLen + 36);//" Chunk Size [4] 36 + SubChunk2Size"
		      writeString(output, "WAVE");//" Format [4] " value must be WAVE
		      writeString(output, "fmt "); //
		      writeInt(output, 16);//" SubChunk1Size [4]" 16
		      writeShort(output, (short) 1);//" AudioFormat [2] " 1 = PCM
		      writeShort(output, (short) NUM_CHANNELS_CAPTURING);//" NumChannels [2]"
		      writeInt(output, CAPTURE_SAMPLERATE);//" SampleRate [4]"
		      writeInt(output, byteRate);//" ByteRate [4]= SampleRate * NumChannels * BitsPerSample/8"
		      // One channel of 2-byte samples gives a block of 2 bytes.
		      writeShort(output, (short) BYTES_PER_SAMPLE);//" BlockAlign [2]= NumChannels * BitsPerSample/8"
		      writeShort(output, (short) (16));//" BitsPerSample [2] "
		      writeString(output, "data");//" Subchunk2ID [4] data
		      writeInt(output, totalAudioLen); //" Subchunk2Size [4]"
		      
		      // turn to varible length into fixed length short array first
		     
		      short[] img_dat = new short[totalAudioLen/2];  // 16bit sample size
		      
		      ByteBuffer.wrap(rawData).order(ByteOrder.LITTLE_ENDIAN).
		                                            asShortBuffer().get(img_dat);
		      
		      ByteBuffer bytes_data = ByteBuffer.allocate(img_dat.length*2); //2 bytes in a short
		      

		      // turn to short array into byte array
		      for(int i=0;i<img_dat.length;i++) {
		    	      bytes_data.putShort(img_dat[i]);
		      }
            //write the raw file bytes as the data chunk
            output.write(fullyReadFileToBytes(rawFile));
        } finally {
            if (output != null) {
                output.close();
            }
        }
    }

    /**
     * Returns the contents of the file in a byte array.
     *
     * @param file This parameter is the file for which you want to get the contents.
     */
    private static byte[] fullyReadFileToBytes(File file) throws IOException { //fully reads a file and converts it to a byte array
        // Keeps reading until the length taken from the file at the start has been filled, because
        // one read may return fewer bytes.
        int size = (int) file.length();
        byte[] bytes = new byte[size];
        byte[] tmpBuff = new byte[size];
        FileInputStream fis = new FileInputStream(file);;
        
        try {
            int read =fis.read(bytes, 0, size);            
            if (read < size) {
                int remain = size - read;
                while (remain > 0) {
                    read = fis.read(tmpBuff, 0, remain);
                    System.arraycopy(tmpBuff, 0, bytes, size - remain, read);
                    remain -= read;
                }
            }
        }  catch (IOException e){
            throw e;
        } finally {
            fis.close();
        }

        return bytes;
    }

    /**
     * WAV fields are little-endian, unlike DataOutputStream.writeInt. write(int) keeps only the
     * low 8 bits, so 16000 (0x3E80) is written as 80 3E 00 00.
     */
    private static void writeInt(final DataOutputStream output, final int value) throws IOException {
        output.write(value >> 0);
        output.write(value >> 8);
        output.write(value >> 16);
        output.write(value >> 24);
    }

    private static void writeShort(final DataOutputStream output, final short value) throws IOException {
        output.write(value >> 0);
        output.write(value >> 8);
    }

    /**
     * Writes only the low byte of each char, so only ASCII chunk tags come out right.
     */
    private static void writeString(final DataOutputStream output, final String value) throws IOException {
        for (int i = 0; i < value.length(); i++) {
            output.write(value.charAt(i));
        }
    }
}
