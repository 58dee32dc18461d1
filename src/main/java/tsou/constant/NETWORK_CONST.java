package tsou.constant;

/**
 * Static server addresses; request paths are appended directly to port_serve.
 */
public class NETWORK_CONST {
	/** 服务器地址, 请求的相对地址接在其后 **/
	public static String port_serve;
	/** 图片上传地址 **/
	public static String url_image_upload;
}
