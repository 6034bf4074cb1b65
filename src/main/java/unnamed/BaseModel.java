package unnamed;

/** The common type of small text models. */
public abstract class BaseModel {
}
