/*
 * Turns a rect layout into the four corners that QuadTargetAttribute uploads, using the full unit
 * square when no rect is given.
 */
package com.tencent.moka.mediaplayer.gpupostprocessor;

import com.tencent.moka.mediaplayer.composition.api.RectLayoutF;

public class TexCoordFactory {
    /**
     * Both upper corners take rectF.top and both lower ones rectF.bottom, in the 0..1, y-down
     * space that QuadTargetAttribute converts to NDC; left 0.5, top 0, right 1, bottom 1 yields
     * the right half of the viewport.
     */
    public static QuadTargetAttribute.TexCoords fromRect(RectLayoutF rectF) {
        QuadTargetAttribute.TexCoords texCoords;
        if(rectF == null){
            texCoords = defaultCoords();
        }else {
            texCoords = new QuadTargetAttribute.TexCoords();
            texCoords.rightTop.x = rectF.right;
            texCoords.rightTop.y = rectF.top;

            texCoords.leftTop.x = rectF.left;
            texCoords.leftTop.y = rectF.top;

            texCoords.rightBottom.x = rectF.right;
            texCoords.rightBottom.y = rectF.bottom;

            texCoords.leftBottom.x = rectF.left;
            texCoords.leftBottom.y = rectF.bottom;
        }
        return texCoords;
    }

    /**
     * Unit square with y 0 at the top, which QuadTargetAttribute turns into the full -1..1 quad.
     */
    public static QuadTargetAttribute.TexCoords defaultCoords(){
        QuadTargetAttribute.TexCoords texCoords = new QuadTargetAttribute.TexCoords();
        texCoords.rightTop.x = 1.0f;
        texCoords.rightTop.y = 0.0f;

        texCoords.leftTop.x = 0.0f;
        texCoords.leftTop.y = 0.0f;

        texCoords.rightBottom.x = 1.0f;
        texCoords.rightBottom.y = 1.0f;

        texCoords.leftBottom.x = 0.0f;
        texCoords.leftBottom.y = 1.0f;

        return texCoords;
    }
}
