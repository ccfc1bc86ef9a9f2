// Stand-in for Google Fit's Value: an int value.
package com.google.android.gms.fitness.data;

public final class Value {
    private int value;

    Value() {
    }

    public void setInt(int value) {
        this.value = value;
    }

    public int asInt() {
        return value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
