package mg.daoherana.utils;

/**
 * A relation from a model of type A to the models of @daoClass, matched by @daoCondition and
 * looked up by @relationName
 */
public class DaoRelation<A, B> {
    /**
     * The tests expect hasMany to give a list, empty when nothing matches, and belongsTo to give
     * the match or null.
     */
    public enum RelationType {
        hasMany, belongsTo
    }

    private RelationType type;
    private Class<B> daoClass;
    private DaoCondition<A, B> daoCondition;
    /**
     * The tests expect a relation from getRelation to win over an annotation with the same name.
     */
    private String relationName;

    public DaoRelation(RelationType type, Class<B> daoClass, DaoCondition<A, B> daoCondition, String relationName) {
        this.type = type;
        this.daoClass = daoClass;
        this.daoCondition = daoCondition;
        this.relationName = relationName;
    }

    public RelationType getType() {
        return type;
    }

    public Class<B> getDaoClass() {
        return daoClass;
    }

    public DaoCondition<A, B> getDaoCondition() {
        return daoCondition;
    }

    public String getRelationName() {
        return relationName;
    }
}
