/*
 * Looks up the audio-mix input parameters that belong to a given media asset. The mix holds a list
 * of parameter objects, created empty in the constructor, and the lookup compares each entry's
 * asset with equals.
 */
package com.tencent.moka.mediaplayer.composition.compositor;

import com.tencent.moka.mediaplayer.composition.api.IAudioMix;
import com.tencent.moka.mediaplayer.composition.api.IAudioMixInputParams;
import com.tencent.moka.mediaplayer.composition.api.IMediaAssert;

import java.util.ArrayList;
import java.util.List;

public class CompositionAudioMix implements IAudioMix{
    private List<IAudioMixInputParams> inputs = null;

    public CompositionAudioMix() {
        inputs = new ArrayList<IAudioMixInputParams>();
    }

    @Override
    public IAudioMixInputParams createInputParams(IMediaAssert asset) {
        // A null asset or an empty list returns null without scanning. Null entries and entries
        // with no asset are skipped, so one bad entry does not abort the search.
        if (asset == null || inputs == null || inputs.size() == 0) {
            return null;
        }


        // The scan runs in list order and stops at the first match, so if two entries share an
        // asset, the earlier one is returned.
        for (int i = 0; i < inputs.size(); i++) {
            IAudioMixInputParams params = inputs.get(i);
            if (params == null || params.getAsset() == null) {
                continue;
            }

            if (params.getAsset().equals(asset)) {
                return params;
            }
        }


        return null;
    }
}
