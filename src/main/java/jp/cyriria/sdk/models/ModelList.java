/*
 * Turns a paged JSON response into a typed list: each object under "list" becomes a T through
 * reflection. "total_count" is kept separately, and the raw JSON is kept for getData and toString.
 * A second constructor wraps an existing list and has no JSON.
 */
package jp.cyriria.sdk.models;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModelList<T> {

    protected JSONObject data;
    protected List<T> list;
    protected int totalCount;

    /**
     * impl needs a public constructor taking a JSONObject, or getConstructor throws
     * NoSuchMethodException. An exception thrown inside that constructor arrives wrapped in
     * InvocationTargetException.
     */
    public ModelList(Class<? extends T> impl, JSONObject data)
            throws JSONException, NoSuchMethodException, IllegalArgumentException, InstantiationException, IllegalAccessException, InvocationTargetException {
        this.data = data;
        this.list = new ArrayList<T>();
        // Read independently of the list length: total_count 120 with 20 entries gives
        // getTotalCount 120 and a list of size 20.
        this.totalCount = data.getInt("total_count");

        JSONArray ary_list = data.getJSONArray("list");
        if( ary_list != null && ary_list.length() > 0 ) {
            // each element is built through the model type's JSONObject constructor
            Constructor<? extends T> constructor = impl.getConstructor(JSONObject.class);
            for( int i=0; i<ary_list.length(); i++ ) {
                JSONObject json_model = ary_list.getJSONObject(i);
                T model = constructor.newInstance(json_model);
                this.list.add(model);
            }
        }
    }

    /**
     * The list is stored, not copied. A null list leaves totalCount at 0, makes getList return
     * null, and makes toString return the class name because data is null.
     */
    public ModelList(ArrayList<T> list){
        this.data = null;
        this.list = list;
        if(list!=null)
            this.totalCount = list.size();
    }
    public List<T> getList(){
        return this.list;
    }
    public T getModel(int index){
        return this.list.get(index);
    }
    public int getTotalCount(){
        return this.totalCount;
    }

    public JSONObject getData(){
        return this.data;
    }
    public String toString(){
        return this.data!=null?this.data.toString():this.getClass().getName();
    }
}
