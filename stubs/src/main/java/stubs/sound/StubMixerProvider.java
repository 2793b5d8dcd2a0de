/*
 * Stand-in for a sound device: this machine has no sound card. Registered through
 * META-INF/services, it gives Java Sound one mixer whose SourceDataLine plays nowhere (see
 * StubSourceDataLine).
 */
package stubs.sound;

import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

public class StubMixerProvider extends MixerProvider {

    private static final StubMixer MIXER = new StubMixer();

    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[] {MIXER.getMixerInfo()};
    }

    /** A null info asks for the default mixer, which is the only one. */
    public Mixer getMixer(Mixer.Info info) {
        if (info != null && info != MIXER.getMixerInfo())
            throw new IllegalArgumentException("not a stub mixer: " + info);
        return MIXER;
    }
}
