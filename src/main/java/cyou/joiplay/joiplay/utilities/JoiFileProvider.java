package cyou.joiplay.joiplay.utilities;

/**
 * Adds nothing to FileProvider; all behaviour is inherited.
 */
public class JoiFileProvider extends androidx.core.content.FileProvider
{
}
