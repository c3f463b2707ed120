/*
 * Builds the single UpdateStrategy, a TrunkUpdateStrategy, once during class initialisation and
 * hands that same instance to every getStrategy caller.
 */
package com.tencent.moka.update;

import com.tencent.moka.update.trunk.TrunkUpdateStrategy;

/**
 * 更新器策略工厂
 */
public class UpdateStrategyFactory {
    private static final UpdateStrategy strategy = createStrategy();

    /**
     * 创建更新策略
     *
     * @return 更新策略
     */
    private static UpdateStrategy createStrategy() {
        return new TrunkUpdateStrategy();
    }

    /**
     * 获取更新策略
     *
     * @return 更新策略
     */
    public static UpdateStrategy getStrategy() {
        return strategy;
    }
}
