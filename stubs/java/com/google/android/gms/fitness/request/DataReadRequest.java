// Stand-in for Google Fit's DataReadRequest: an aggregate read over a time range in buckets of fixed length.
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataType;

import java.util.concurrent.TimeUnit;

public final class DataReadRequest {
    private final DataType aggregatedType;
    private final long bucket, start, end;

    private DataReadRequest(Builder b) {
        aggregatedType = b.aggregatedType;
        bucket = b.bucket;
        start = b.start;
        end = b.end;
    }

    public DataType getAggregatedDataType() {
        return aggregatedType;
    }

    public long getBucketDuration(TimeUnit unit) {
        return unit.convert(bucket, TimeUnit.MILLISECONDS);
    }

    public long getStartTime(TimeUnit unit) {
        return unit.convert(start, TimeUnit.MILLISECONDS);
    }

    public long getEndTime(TimeUnit unit) {
        return unit.convert(end, TimeUnit.MILLISECONDS);
    }

    public static final class Builder {
        private DataType aggregatedType;
        private long bucket, start, end;

        /**
         * inputType is ignored here; the real builder also records it as the type of data to read.
         */
        public Builder aggregate(DataType inputType, DataType aggregatedType) {
            this.aggregatedType = aggregatedType;
            return this;
        }

        public Builder bucketByTime(int duration, TimeUnit unit) {
            bucket = unit.toMillis(duration);
            return this;
        }

        public Builder setTimeRange(long startTime, long endTime, TimeUnit unit) {
            start = unit.toMillis(startTime);
            end = unit.toMillis(endTime);
            return this;
        }

        /**
         * Builds without any checks, where the real builder throws IllegalStateException when the
         * time range is unset or reversed.
         */
        public DataReadRequest build() {
            return new DataReadRequest(this);
        }
    }
}
