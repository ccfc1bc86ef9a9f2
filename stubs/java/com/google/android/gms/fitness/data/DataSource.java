// Stand-in for Google Fit's DataSource: only its data type is used.
package com.google.android.gms.fitness.data;

import android.content.Context;

public final class DataSource {
    public static final int TYPE_RAW = 0;

    private final DataType dataType;

    private DataSource(DataType dataType) {
        this.dataType = dataType;
    }

    public DataType getDataType() {
        return dataType;
    }

    public static final class Builder {
        private DataType dataType;

        public Builder setAppPackageName(Context context) {
            return this;
        }

        public Builder setDataType(DataType dataType) {
            this.dataType = dataType;
            return this;
        }

        public Builder setStreamName(String name) {
            return this;
        }

        public Builder setType(int type) {
            return this;
        }

        /**
         * Accepts an unset data type; Google Fit's build throws when none was set.
         */
        public DataSource build() {
            return new DataSource(dataType);
        }
    }
}
