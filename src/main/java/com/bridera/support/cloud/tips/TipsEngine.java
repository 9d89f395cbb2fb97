/*
 * A tip source: fetch() returns 0 on success, then getTips() yields its items.
 */
package com.bridera.support.cloud.tips;

import com.bridera.support.cloud.tips.model.TipsItem;

import java.util.List;

public interface TipsEngine {

    public int fetch();

    public List<TipsItem> getTips();
}
