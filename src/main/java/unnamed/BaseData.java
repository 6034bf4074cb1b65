package unnamed;

/** The common type of the values carried in socket and upload messages (bytes, notices, errors). */
public abstract class BaseData {
}
