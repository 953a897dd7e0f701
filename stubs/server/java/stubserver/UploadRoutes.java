package stubserver;

/** Routes of this area (to be written). */
public class UploadRoutes {

	static void register() {
	}
}
