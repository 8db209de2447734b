/*
 * Holds one audio sample rate in Hz, as read from the audio info array.
 */
package unnamed;

public class SampleRate {
    private int sampleRate;

    public int getSampleRate() {
        return sampleRate;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }
}
