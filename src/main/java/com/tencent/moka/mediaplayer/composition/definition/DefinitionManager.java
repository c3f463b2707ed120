/*
 * Process-wide entry point for choosing an output resolution. It delegates every request to a
 * DefaultDefinitionStrategy created when the lazily initialised singleton is first built.
 */
package com.tencent.moka.mediaplayer.composition.definition;

import com.tencent.moka.mediaplayer.composition.api.IMediaComposition;

public final class DefinitionManager {
    private static DefinitionStrategy strategy = null;

    private static class InstanceHolder {
        private static DefinitionManager INSTANCE = new DefinitionManager();
    }

    /**
     * 全局DefinitionManager对象入口
     * @return instance of DefinitionManager
     */
    public final static DefinitionManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private DefinitionManager() {
        // The strategy is static but is assigned by the instance constructor, which the holder
        // idiom runs once, on the first getInstance call.
        strategy = new DefaultDefinitionStrategy();
    }

    public DefinitionStrategy.Definition selectDefinition(IMediaComposition composition) {
        return strategy.selectDefinition(composition);
    }
}
