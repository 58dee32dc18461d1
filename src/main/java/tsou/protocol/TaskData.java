package tsou.protocol;

import org.apache.http.NameValuePair;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 一次网络请求的参数和结果
 */
public class TaskData {
	/** 相对于 NETWORK_CONST.port_serve 的地址 **/
	public String mUrl;
	/** 1 GET, 2 POST **/
	public int mMethod = 1;
	/** POST 表单参数 **/
	public List<NameValuePair> mRequestParams = new ArrayList<NameValuePair>();
	/** 返回JSON解析成的类型 **/
	public Type mDataType;
	/** 0 失败, 1 有数据, 2 空列表 **/
	public int mResultCode;
	public Object mResultData;
}
