// Stand-in for io.realm.RealmResults: the objects a query found, found again after each committed
// transaction, as Realm's live results follow later writes.
package io.realm;

import java.util.AbstractList;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final RealmQuery<E> query;
    private List<E> found;
    private long version;

    RealmResults(RealmQuery<E> query) {
        this.query = query;
        refresh();
    }

    private List<E> current() {
        if (version != Realm.version) {
            refresh();
        }
        return found;
    }

    private void refresh() {
        version = Realm.version;
        found = query.run();
    }

    @Override
    public E get(int location) {
        return current().get(location);
    }

    @Override
    public int size() {
        return current().size();
    }
}
