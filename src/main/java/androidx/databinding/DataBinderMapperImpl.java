/*
 * Adds the app's layout mapper to the merged mapper, so lookups for the app's layouts reach it.
 */
package androidx.databinding;

/**
 * The mapper that DataBindingUtil loads. The data binding compiler would generate it; it hands
 * the app's layouts to site.obteno.ui.DataBinderMapperImpl.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new site.obteno.ui.DataBinderMapperImpl());
    }
}
