/*
 * Holds audio encoding settings in a seven-slot int array: slot 1 is the input sample rate, 2 the
 * channel count, 3 quality, 4 mode, 5 bitrate and 6 bits per sample, while slot 0 is never written
 * by this class. The accessors read and write these slots directly, and getConfiguration hands out
 * the live array so other code can read every setting at once.
 */
package com.landerix.kx.modal;

/**
 * 音频编码设置。
 */

public final class AacConfiguration {
    private int[] configuration = new int[6+1];
    public AacConfiguration() {
    }
    public AacConfiguration(int[] dataArray) {
        // Copies dataArray over the leading slots. An array longer than seven elements throws
        // IndexOutOfBoundsException, and a shorter one leaves the remaining slots at zero.
        System.arraycopy(dataArray, 0, configuration, 0, dataArray.length);
    }

    /**
     * Only sample rate and channel count are compared. This overloads rather than overrides
     * equals(Object), so it is chosen only when the argument's static type is AacConfiguration.
     */
    public final boolean equals(AacConfiguration c) {
         if(getInSamplerate() == c.getInSamplerate()
                &&  getNumChannels()== c.getNumChannels()) {
             return true;
         }
        return false;
    }

    public final String toString() {
        String s= String.format("bitrate:%d,sample rate:%d,channels:%d",
                 getBitrate(), getInSamplerate(), getNumChannels());

        return s;
    }


    /**
     * Slot 0 keeps whatever value it already had.
     */
    public final void setDefaultAACConfiguration() {
        configuration[1] = 8000;
        configuration[5] = 16 * 1024;
        configuration[3] = 100;
        configuration[2] = 2;
        setBitPerSample(16);
        configuration[4] = 0;
    }

    public final int[] getConfiguration() {
        return configuration;
    }

    /** in sample rate default 8000 */
    public final int getInSamplerate() { return configuration[1]; }
    public final void setInSamplerate(int val) { configuration[1] = val; }
    /** out bit rate default 16 * 1024 */
    public final int getBitrate() { return configuration[5]; }
    public final void  setBitrate(int val) { configuration[5] = val; }
    /** mode default 0 */
    public final int getMode() { return configuration[4]; }
    public final void setMode(int val) { configuration[4] = val; }
    /** numChannels default 2 */
    public final int getNumChannels() { return configuration[2]; }
    public final void setNumChannels(int val) { configuration[2] = val; }
    /** quality default 100 */
    public final int getQuality() { return configuration[3]; }
    public final void setQuality(int val) { configuration[3] = val; }
    /** bits per sample, default 16 */
    public final int getBitPerSample() { return configuration[6]; }
    public final void setBitPerSample(int val) { configuration[6] = val; }

}
