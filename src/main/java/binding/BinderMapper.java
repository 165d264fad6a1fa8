package binding;

/**
 * Base of the mappers from layouts to their generated bindings. The app's bindings are written by
 * hand (app.ui.binding), so a mapper holds no entries of its own.
 */
public abstract class BinderMapper {
}
