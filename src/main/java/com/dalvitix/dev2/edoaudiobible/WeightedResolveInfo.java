/*
 * Pairs a ResolveInfo with a mutable float weight used for ordering. Comparison, equality and
 * hashing all use only the weight's bit pattern, so two entries with equal weights are equal
 * whatever ResolveInfo they hold.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.pm.ResolveInfo;

import java.math.BigDecimal;

public final class WeightedResolveInfo
    implements Comparable
{

    public WeightedResolveInfo(ActivityChooserModel choosermodel, ResolveInfo resolveinfo)
    {
        model = choosermodel;
        resolveInfo = resolveinfo;
    }

    @Override
    public final int compareTo(Object obj)
    {
        // Subtracts this weight's bits from the other's, so for non-negative weights heavier
        // entries sort first; e.g. this 1.0f (0x3F800000) against 2.0f (0x40000000) gives
        // 0x800000, which is positive, placing this after.
        return Float.floatToIntBits(((WeightedResolveInfo)obj).weight) - Float.floatToIntBits(weight);
    }

    @Override
    public final boolean equals(Object obj)
    {
        boolean flag = true;
        if (this == obj)
            return flag;
        if (obj == null)
        {
            flag = false;
        } else
        if (getClass() != obj.getClass())
        {
            flag = false;
        } else
        {
            WeightedResolveInfo other = (WeightedResolveInfo)obj;
            if (Float.floatToIntBits(weight) != Float.floatToIntBits(other.weight))
                return false;
        }
        return flag;
    }

    @Override
    public final int hashCode()
    {
        // Hashes only the weight bits, matching equals, so equal entries share a hash.
        return 31 + Float.floatToIntBits(weight);
    }

    @Override
    public final String toString()
    {
        StringBuilder stringbuilder = new StringBuilder();
        stringbuilder.append("[");
        stringbuilder.append("resolveInfo:").append(resolveInfo.toString());
        // BigDecimal shows the exact binary value, e.g. 0.1f prints as
        // 0.100000001490116119384765625; its constructor throws on NaN and infinities, so those
        // print through String.valueOf.
        stringbuilder.append("; weight:").append(Float.isNaN(weight) || Float.isInfinite(weight) ? String.valueOf(weight) : new BigDecimal(weight).toString());
        stringbuilder.append("]");
        return stringbuilder.toString();
    }

    public final ResolveInfo resolveInfo;
    /**
     * Not final; changing it while the entry is in a sorted or hashed collection changes its order
     * and its hash.
     */
    public float weight;
    final ActivityChooserModel model;
}
