package mg.daoherana;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import mg.dao.utils.Dao;
import mg.daoherana.relations.BelongsTo;
import mg.daoherana.relations.EagerLoad;
import mg.daoherana.relations.HasMany;
import mg.daoherana.utils.DaoCondition;
import mg.daoherana.utils.DaoRelation;

public abstract class DaoHerana extends Dao {
    private HashMap<String, ArrayList<? extends DaoHerana>> hasManyValues = new HashMap<>();
    private HashMap<String, DaoHerana> belongsToValues = new HashMap<>();
    private ArrayList<String> eagerLoads = new ArrayList<>();
    private ArrayList<DaoRelation<? extends DaoHerana, ? extends DaoHerana>> relations = new ArrayList<>();
    private static final ThreadLocal<HashSet<Class<?>>> eagerLoading = ThreadLocal.withInitial(HashSet::new);

    protected DaoRelation<? extends DaoHerana, ? extends DaoHerana>[] getRelation() {
        return new DaoRelation[0];
    }

    public DaoHerana() {
        loadAnnotations();
    }

    /**
     * Scan annotations and register the declared relations and eager loads
     */
    public void loadAnnotations() {
        Class<? extends DaoHerana> clazz = this.getClass();

        HasMany[] hasManies = clazz.getAnnotationsByType(HasMany.class);
        BelongsTo[] belongsTos = clazz.getAnnotationsByType(BelongsTo.class);
        EagerLoad[] eagerLoads = clazz.getAnnotationsByType(EagerLoad.class);

        // Clearing first keeps a repeated call from registering each relation twice; eager loads
        // are deduplicated separately below.
        relations.clear();

        // Relations from getRelation come first, so when a name is reused they win over
        // annotation-declared ones in the by-name lookups.
        for (DaoRelation<? extends DaoHerana, ? extends DaoHerana> relation : this.getRelation()) {
            this.relations.add(relation);
        }

        for (HasMany hasMany : hasManies) {
            this.relations.add(new DaoRelation(DaoRelation.RelationType.hasMany,
                    hasMany.model(), (entity1, entity2) -> {
                try {
                    Method parentKeyGetter = entity1.getClass().getMethod(hasMany.parentKeyGetter());
                    Method foreignKeyGetter = entity2.getClass().getMethod(hasMany.foreignKeyGetter());
                    // Any reflection failure, a missing getter or a null parent key, makes the
                    // pair count as unrelated instead of raising an error.
                    return parentKeyGetter.invoke(entity1).equals(foreignKeyGetter.invoke(entity2));
                } catch (Exception e) {
                    return false;
                }
            }, hasMany.relationName()));
        }

        for (BelongsTo belongsTo : belongsTos) {
            this.relations.add(new DaoRelation(DaoRelation.RelationType.belongsTo,
                    belongsTo.model(), (entity1, entity2) -> {
                try {
                    Method parentKeyGetter = entity1.getClass().getMethod(belongsTo.parentKeyGetter());
                    Method foreignKeyGetter = entity2.getClass().getMethod(belongsTo.foreignKeyGetter());
                    return parentKeyGetter.invoke(entity1).equals(foreignKeyGetter.invoke(entity2));
                } catch (Exception e) {
                    return false;
                }
            }, belongsTo.relationName()));

        }

        for (EagerLoad eagerLoad : eagerLoads) {
            for (String val : eagerLoad.value()) {
                if (!this.eagerLoads.contains(val))
                    this.eagerLoads.add(val);
            }
        }
    }

    /**
     * Get all model in the database associated to this model
     *
     * @return
     */
    public <T extends DaoHerana> T[] getAll(String[] relations, Connection connection) {
        List<T> values = (List<T>) (List) this.read("", connection);

        // The array's runtime component type is this instance's class, so the result can be cast
        // to a subclass array; asking for T as a different subclass than the receiver fails with
        // ArrayStoreException or ClassCastException.
        T[] result = values.toArray((T[]) Array.newInstance(this.getClass(), 0));
        System.out.println(result.getClass().getSimpleName());

        // Only registered relations whose names appear here are loaded; names that match no
        // relation are silently ignored.
        List<String> relationNames = Arrays.asList(relations);

        // Each relation runs one batched query for all results and fills the per-instance caches,
        // avoiding one query per row.
        for (DaoRelation relation : this.relations) {
            if (!relationNames.contains(relation.getRelationName()))
                continue;

            if (relation.getType().equals(DaoRelation.RelationType.hasMany)) {
                hasManyStatic(result, relation.getDaoClass(), relation.getDaoCondition(), relation.getRelationName(),
                        connection);
            } else if (relation.getType().equals(DaoRelation.RelationType.belongsTo)) {
                belongsToStatic(result, relation.getDaoClass(), relation.getDaoCondition(), relation.getRelationName(),
                        connection);
            }
        }

        return result;
    }

    public <T extends DaoHerana> T[] getAll(Connection connection) {
        // Without explicit names, the relations declared through EagerLoad are the ones preloaded;
        // a class already eager-loading further up this thread's calls preloads none, so classes
        // that eager-load each other stop.
        if (!eagerLoading.get().add(this.getClass()))
            return getAll(new String[0], connection);
        try {
            return getAll(this.eagerLoads.toArray(new String[0]), connection);
        } finally {
            eagerLoading.get().remove(this.getClass());
        }
    }

    /**
     * Get all model of @daoClass having relation with the current instance
     * Only apply if the relation is hasMany
     * Update the hasManyValues Map
     *
     * @param <A>
     * @param <B>
     * @param daoClass
     * @param condition
     * @param relationName
     * @return
     */
    private <A extends DaoHerana, B extends DaoHerana> ArrayList<B> hasManyInstance(Class<B> daoClass,
            DaoCondition<A, B> condition,
            String relationName, Connection connection) {
        B b;
        ArrayList<B> result = new ArrayList<>();

        try {
            // A public no-argument constructor is required on the related class; its absence is
            // rethrown unchecked.
            b = daoClass.getConstructor().newInstance();
        } catch (Exception e) {
            throw new RuntimeException(e.getClass() + " - " + e.getMessage());
        }

        // The related class is loaded with its own eager loads, so a chain of eager relations is
        // fetched recursively, up to a class that is already eager-loading.
        for (B entity : b.<B>getAll(connection)) {
            // This instance is the first argument, so the condition compares this object's key
            // getter against the candidate's foreign-key getter.
            if (condition.run((A) this, entity)) {
                result.add(entity);
            }
        }

        // The result replaces any cached list under this name, including one filled by a batched
        // getAll.
        this.hasManyValues.put(relationName, result);

        return result;
    }

    /**
     * Get one model of @daoClass having relation with the current instance
     * Only apply if the relation is belongsTo
     * Update the belongsToValues Map
     *
     * @param <A>
     * @param <B>
     * @param daoClass
     * @param condition
     * @param relationName
     * @return
     */
    private <A extends DaoHerana, B extends DaoHerana> B belongsToInstance(Class<B> daoClass,
            DaoCondition<A, B> condition,
            String relationName, Connection connection) {
        B b;
        try {
            b = daoClass.getConstructor().newInstance();
        } catch (Exception e) {
            throw new RuntimeException(e.getClass() + " - " + e.getMessage());
        }

        B result = null;
        for (B entity : b.<B>getAll(connection)) {
            if (condition.run((A) this, entity)) {
                // Only the first match is kept; further matches are ignored.
                result = entity;
                break;
            }
        }

        this.belongsToValues.put(relationName, result);

        return result;
    }

    /**
     * Throws when no relation carries this name; the first matching registration is used.
     */
    protected <B extends DaoHerana> ArrayList<B> hasMany(String relationName, Connection connection) {
        for (DaoRelation<? extends DaoHerana, ? extends DaoHerana> relation : this.relations) {
            if (relation.getRelationName().equals(relationName))
                return (ArrayList<B>) hasMany(relation, connection);
        }

        throw new RuntimeException("Relation not found");
    }

    protected <B extends DaoHerana> B belongsTo(String relationName, Connection connection) {
        for (DaoRelation<? extends DaoHerana, ? extends DaoHerana> relation : this.relations) {
            if (relation.getRelationName().equals(relationName))
                return (B) belongsTo(relation, connection);
        }

        throw new RuntimeException("Relation not found");
    }

    protected <B extends DaoHerana> ArrayList<B> hasMany(DaoRelation<? extends DaoHerana, B> relation,
            Connection connection) {
        // A cached value is returned without checking the connection, so results may be stale
        // after data changes.
        if (this.hasManyValues.containsKey(relation.getRelationName())) {
            return (ArrayList<B>) this.hasManyValues.get(relation.getRelationName());
        } else {
            return hasManyInstance(relation.getDaoClass(), relation.getDaoCondition(),
                    relation.getRelationName(), connection);
        }
    }

    protected <B extends DaoHerana> B belongsTo(DaoRelation<? extends DaoHerana, B> relation,
            Connection connection) {
        // Cached entries, including a stored null, are returned without touching the database.
        if (this.belongsToValues.containsKey(relation.getRelationName())) {
            return (B) this.belongsToValues.get(relation.getRelationName());
        } else {
            return belongsToInstance(relation.getDaoClass(), relation.getDaoCondition(),
                    relation.getRelationName(), connection);
        }
    }

    /**
     * Get all model of @daoClass having relation with the @heranas
     * Only apply if the relation is hasMany
     * Update the hasManyValues Map
     *
     * @param <B>
     * @param heranas
     * @param daoClass
     * @param condition
     * @param relationName
     */
    private static <B extends DaoHerana> void hasManyStatic(DaoHerana[] heranas, Class<B> daoClass,
            DaoCondition<DaoHerana, B> condition,
            String relationName, Connection connection) {
        B b;
        try {
            b = daoClass.getConstructor().newInstance();
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }

        // The related table is read once for the whole batch and each parent is matched against it
        // in memory, costing parents times children condition checks but a single query.
        B[] bs = b.getAll(connection);

        for (DaoHerana h : heranas) {
            ArrayList<B> result = new ArrayList<>();

            for (B entity : bs) {
                if (condition.run(h, entity)) {
                    result.add(entity);
                }
            }

            // Every parent gets an entry, an empty list when nothing matches, so later hasMany
            // calls hit the cache instead of querying again.
            h.hasManyValues.put(relationName, result);
        }
    }

    /**
     * Get all model of @daoClass having relation with the @heranas
     * Only apply if the relation is belongsTo
     * Update the belongsToValues Map
     *
     * @param <B>
     * @param heranas
     * @param daoClass
     * @param condition
     * @param relationName
     */
    private static <B extends DaoHerana> void belongsToStatic(DaoHerana[] heranas, Class<B> daoClass,
            DaoCondition<DaoHerana, B> condition,
            String relationName, Connection connection) {
        B result = null;

        B b;
        try {
            b = daoClass.getConstructor().newInstance();
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }

        B[] bs = b.getAll(connection);

        for (DaoHerana h : heranas) {
            result = null;

            for (B entity : bs) {
                if (condition.run(h, entity)) {
                    result = entity;
                    break;
                }
            }

            // A null is stored when no entity matches; belongsTo checks containsKey rather than
            // the value, so a missing parent is also cached and not fetched again.
            h.belongsToValues.put(relationName, result);
        }
    }
}
