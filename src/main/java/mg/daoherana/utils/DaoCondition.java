package mg.daoherana.utils;

/**
 * Tells whether two models are related; DaoHerana calls it with the instance that owns the
 * relation first and the candidate related model second.
 */
@FunctionalInterface
public interface DaoCondition<A, B> {
    /**
     * True counts entity2 as related to entity1, e.g. equal author ids.
     */
    boolean run(A entity1, B entity2);
}
