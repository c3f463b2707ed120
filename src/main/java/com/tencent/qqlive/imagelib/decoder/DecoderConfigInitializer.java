/*
 * Supplies the two halves Fresco needs for an extra image format: the decoder config registers the
 * DecoderConfigs format, decoder factory and capability check, and the Drawee config registers the
 * drawable factory that renders what that decoder returns.
 */
package com.tencent.qqlive.imagelib.decoder;

import android.content.Context;

import com.facebook.drawee.backends.pipeline.DraweeConfig;
import com.facebook.imagepipeline.decoder.ImageDecoderConfig;

public class DecoderConfigInitializer
{
    public static ImageDecoderConfig buildDecoderConfig(Context context)
    {
        ImageDecoderConfig.Builder builder = ImageDecoderConfig.newBuilder();
        builder.addDecodingCapability(
                DecoderConfigs.capability,
                new DecoderConfigs.DecoderFactory(),
                new DecoderConfigs.DecodingCapability());
        return builder.build();
    }

    public static void configureDraweeBuilder(Context context, DraweeConfig.Builder builder)
    {
        builder.addCustomDrawableFactory(new DecoderConfigs.DrawableFactory());
    }
}
