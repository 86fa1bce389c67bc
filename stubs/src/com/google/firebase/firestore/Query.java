// Stand-in for the Cloud Firestore SDK (not served here): equality filters over one collection of
// the in-memory database; a dotted field path reaches into nested maps ("members.<name>"); orderBy
// sorts ascending and leaves out documents without that field.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Query {

    static class Filter {
        final String field;
        final Object value;

        Filter(String field, Object value) {
            this.field = field;
            this.value = value;
        }
    }

    final FirebaseFirestore firestore;
    final String path;
    private final List<Filter> filters;
    private String order;

    Query(FirebaseFirestore firestore, String path, List<Filter> filters) {
        this.firestore = firestore;
        this.path = path;
        this.filters = filters;
    }

    public Query whereEqualTo(String field, Object value) {
        List<Filter> more = new ArrayList<>(filters);
        more.add(new Filter(field, Mapper.encode(value)));
        Query query = new Query(firestore, path, more);
        query.order = order;
        return query;
    }

    public Query orderBy(String field) {
        Query query = new Query(firestore, path, filters);
        // A second orderBy replaces the first here, whereas Firestore keeps both and uses the
        // later one as a further sort key.
        query.order = field;
        return query;
    }

    /**
     * The task is already complete when returned, unlike Firestore, which resolves it
     * asynchronously; without orderBy the documents come in the store's iteration order, not
     * Firestore's order by document id.
     */
    public Task<QuerySnapshot> get() {
        List<DocumentSnapshot> found = new ArrayList<>();
        synchronized (firestore) {
            for (Map.Entry<String, Map<String, Object>> document : firestore.documents(path).entrySet()) {
                if (matches(document.getValue()) && (order == null || Mapper.valueAt(document.getValue(), order) != null)) {
                    found.add(new DocumentSnapshot(document.getKey(), Mapper.copyMap(document.getValue())));
                }
            }
        }
        if (order != null) {
            found.sort((a, b) -> compare(a.get(order), b.get(order)));
        }
        return Tasks.forResult(new QuerySnapshot(found));
    }

    private boolean matches(Map<String, Object> data) {
        for (Filter filter : filters) {
            Object value = Mapper.valueAt(data, filter.field);
            if (!Mapper.sameValue(value, filter.value)) {
                return false;
            }
        }
        return true;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return ((Comparable) a).compareTo(b);
    }
}
