// Stand-in for Firebase JobDispatcher's job description.
package com.firebase.jobdispatcher;

import android.os.Bundle;

public class Job {
    final Class<? extends SimpleJobService> service;
    final String tag;
    final Bundle extras;

    private Job(Builder builder) {
        service = builder.service;
        tag = builder.tag;
        extras = builder.extras;
    }

    public static class Builder {
        private Class<? extends SimpleJobService> service;
        private String tag;
        private Bundle extras;

        public Builder setService(Class<? extends SimpleJobService> service) {
            this.service = service;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        /**
         * The trigger is dropped here, unlike in the library, which keeps it to decide when the
         * job runs.
         */
        public Builder setTrigger(Trigger trigger) {
            return this;
        }

        public Builder setExtras(Bundle extras) {
            this.extras = extras;
            return this;
        }

        public Job build() {
            return new Job(this);
        }
    }
}
