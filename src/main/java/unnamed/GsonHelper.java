package unnamed;

import com.google.gson.Gson;

import java.io.Reader;
import java.lang.reflect.Type;

public class GsonHelper {
    private final Gson gson = new Gson();

    public <T> T fromJson(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }

    public <T> T fromJson(Reader reader, Type type) {
        return gson.fromJson(reader, type);
    }

    public String toJson(Object value) {
        return gson.toJson(value);
    }

    public String serialize(Object value) {
        return toJson(value);
    }
}
