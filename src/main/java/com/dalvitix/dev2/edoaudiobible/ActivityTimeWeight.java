/*
 * Holds an immutable triple of an Android component name, a long time and a float weight, compared
 * by value over all three. The String constructor parses a flattened component name and passes the
 * result to the main constructor. equals, hashCode and toString all read the same three fields, so
 * equal objects hash alike.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.ComponentName;

import java.math.BigDecimal;

public final class ActivityTimeWeight {
	
	public final ComponentName	component;
	public final long			time;
	public final float			weight;
	
	/**
	 * ComponentName.unflattenFromString returns null for a string it cannot parse, so component
	 * may be null; equals and hashCode both handle that case.
	 */
	public ActivityTimeWeight(final String component, final long time, final float weight) {
		this(ComponentName.unflattenFromString(component), time, weight);
	}
	
	public ActivityTimeWeight(final ComponentName component, final long time, final float weight) {
		this.component = component;
		this.time = time;
		this.weight = weight;
	}
	
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		
		if (obj == null) {
			return false;
		}
		
		if (this.getClass() != obj.getClass()) {
			return false;
		}
		
		final ActivityTimeWeight other = (ActivityTimeWeight) obj;
		
		if (this.component == null) {
			if (other.component != null) {
				return false;
			}
		} else if (!this.component.equals(other.component)) {
			return false;
		}
		
		if (this.time != other.time) {
			return false;
		}
		
		// Comparing bit patterns rather than using == makes two NaN weights equal and keeps 0.0f
		// and -0.0f apart, which matches hashCode.
		if (Float.floatToIntBits(this.weight) != Float.floatToIntBits(other.weight)) {
			return false;
		}
		
		return true;
	}
	
	@Override
	public int hashCode() {
		int result = 1;
		
		result = 31 * result + ((this.component == null) ? 0 : this.component.hashCode());
		// Folds the 64-bit time into an int by XORing its high and low halves; for example, time
		// 0x100000001 gives 0x100000000, which casts to 0.
		result = 31 * result + ((int) (this.time ^ (this.time >>> 32)));
		result = 31 * result + Float.floatToIntBits(this.weight);
		
		return result;
	}
	
	@Override
	public String toString() {
		final StringBuilder result = new StringBuilder();
		
		result.append("[");
		result.append("; activity:").append(this.component);
		result.append("; time:").append(this.time);
		// new BigDecimal prints the exact binary value, so 0.1f appears as
		// 0.100000001490116119384765625; NaN and infinities go to String.valueOf because
		// BigDecimal rejects them.
		result.append("; weight:").append(Float.isNaN(this.weight) || Float.isInfinite(this.weight) ? String.valueOf(this.weight) : new BigDecimal(this.weight).toString());
		result.append("]");
		
		return result.toString();
	}
	
}
