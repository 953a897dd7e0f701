package stubserver;

/** Registers every area's routes with the server. */
public class Routes {

	static void registerAll() {
		AccountRoutes.register();
		MessageRoutes.register();
		ContactRoutes.register();
		NoticeRoutes.register();
		TableRoutes.register();
		UploadRoutes.register();
	}
}
