// Stand-in for the Google Drive Android API's Query (com.google.android.gms.drive.query).
package com.google.android.gms.drive.query;

import java.util.ArrayList;
import java.util.List;

public class Query {

    private final List<Filter> filters;

    private Query(List<Filter> filters) {
        this.filters = filters;
    }

    /** All the filters added, joined with "and". */
    public Filter getFilter() {
        return metadata -> {
            for (Filter filter : filters)
                if (!filter.matches(metadata)) return false;
            return true;
        };
    }

    /**
     * Keeps only filters; the Drive API's builder also sets a sort order.
     */
    public static class Builder {
        private final List<Filter> filters = new ArrayList<>();

        public Builder addFilter(Filter filter) {
            filters.add(filter);
            return this;
        }

        public Query build() {
            return new Query(filters);
        }
    }
}
