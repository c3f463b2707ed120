/*
 * Output settings for rendering a composition: width, height, frame rate, rotation, a
 * CompositionCallback class and the timed instructions. DEFAULT_WIDTH and DEFAULT_HEIGHT take
 * their values from DefinitionStrategy.VideoDefaults.
 */
package com.tencent.moka.mediaplayer.composition.api;

import com.tencent.moka.mediaplayer.composition.definition.DefinitionStrategy;

import java.io.Serializable;
import java.util.List;

public interface IVideoComposition extends Serializable {

    int DEFAULT_WIDTH = DefinitionStrategy.VideoDefaults.width;
    int DEFAULT_HEIGHT = DefinitionStrategy.VideoDefaults.height;

    int getWidth();
    int getHeight();
    int getFrameRate();
    int getRotation();

    Class<CompositionCallback> getCompositorClass();
//获取相应时间段渲染内容
    List<IVideoCompositionInstruction> getInstructions();

}
