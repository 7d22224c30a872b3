// Stand-in for io.realm.RealmObject: the base class of the models kept in the Realm stand-in.
package io.realm;

public abstract class RealmObject {
}
