package owg.blunt;

/**
 * Thrown when a resource is missing or fails to load. The message names the resource.
 */
public class ResourceException extends RuntimeException {
	public ResourceException(String resource) {
		super(resource);
	}

	public ResourceException(String resource, Throwable cause) {
		super(resource, cause);
	}
}
