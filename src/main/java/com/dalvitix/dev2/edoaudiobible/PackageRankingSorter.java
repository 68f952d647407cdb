/*
 * Ranks chooser entries by usage history. Each update zeros every entry's weight and indexes the
 * entries by package name. It then walks the history from last to first, adding each matched
 * record's weight times a factor that starts at 1.0 and shrinks by 5% per match. Finally it sorts
 * the list by WeightedResolveInfo's natural ordering.
 */
package com.dalvitix.dev2.edoaudiobible;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class PackageRankingSorter implements ListPairListener {
    final ActivityChooserModel owner;
    private final Map scoresByPackage;

    /**
     * The byte argument is ignored.
     */
    PackageRankingSorter(ActivityChooserModel model, byte b) {
        this(model);
    }

    private PackageRankingSorter(ActivityChooserModel model) {
        this.owner = model;
        this.scoresByPackage = new HashMap();
    }

    @Override
    public final void onListsUpdated(List list, List list1) {
        Map resolveInfoById = this.scoresByPackage;
        resolveInfoById.clear();
        int size = list.size();
        int i = 0;
        while (i < size) {
            WeightedResolveInfo resolveInfo = (WeightedResolveInfo) list.get(i);
            resolveInfo.weight = 0.0f;
            String packageName = resolveInfo.resolveInfo.activityInfo.packageName;
            // If two entries share a package, the later one replaces the earlier in the map, so
            // only it gains weight.
            resolveInfoById.put(packageName, resolveInfo);
            i = i + 1;
        }

        float scaledWeight = 1.0f;
        // Example: three matched records of weight 1, newest first, add 1.0, 0.95 and 0.9025.
        int i2 = list1.size() - 1;
        while (i2 >= 0) {
            ActivityTimeWeight timeWeight = (ActivityTimeWeight) list1.get(i2);
            WeightedResolveInfo resolveInfo = (WeightedResolveInfo) resolveInfoById.get(timeWeight.component.getPackageName());
            if (resolveInfo != null) {
                float weight = resolveInfo.weight;
                float weightedValue = timeWeight.weight * scaledWeight;
                float totalWeight = weight + weightedValue;
                resolveInfo.weight = totalWeight;
                // Records whose package has no entry do not shrink the factor.
                scaledWeight *= 0.95f;
            }

            i2 = i2 + -1;
        }

        Collections.sort(list);
    }
}
