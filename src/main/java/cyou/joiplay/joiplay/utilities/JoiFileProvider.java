package cyou.joiplay.joiplay.utilities;

/**
 * Adds nothing to SharedFileProvider; all behaviour is inherited.
 */
public class JoiFileProvider extends content.SharedFileProvider
{
}
