// Stand-in for com.kyle.baserecyclerview, which no registry serves: an adapter on the served
// androidx RecyclerView that inflates each row from layoutId, binds it through the static
// bind(View) of the binding class VB that the subclass names, and hands it to convert.
package com.kyle.baserecyclerview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseAdapter<T, VB extends ViewBinding>
        extends RecyclerView.Adapter<BaseAdapter.BindingHolder<VB>> {
    private final int layoutId;
    private Context context;
    private List<T> data = new ArrayList<>();

    public BaseAdapter(int layoutId) {
        this.layoutId = layoutId;
    }

    protected abstract void convert(VB binding, int position, T item);

    public List<T> getData() { return data; }

    public Context getContext() { return context; }

    public void setNewInstance(List<T> list) {
        data = list == null ? new ArrayList<>() : list;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() { return data.size(); }

    @NonNull
    @Override
    public BindingHolder<VB> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        View row = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new BindingHolder<>(bind(row));
    }

    @Override
    public void onBindViewHolder(@NonNull BindingHolder<VB> holder, int position) {
        convert(holder.binding, position, data.get(position));
    }

    @SuppressWarnings("unchecked")
    private VB bind(View row) {
        Type type = getClass().getGenericSuperclass();
        while (!(type instanceof ParameterizedType)
                || ((ParameterizedType) type).getRawType() != BaseAdapter.class) {
            type = ((Class<?>) (type instanceof ParameterizedType
                    ? ((ParameterizedType) type).getRawType() : type)).getGenericSuperclass();
        }
        Class<?> binding = (Class<?>) ((ParameterizedType) type).getActualTypeArguments()[1];
        try {
            return (VB) binding.getMethod("bind", View.class).invoke(null, row);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot bind " + binding.getName(), e);
        }
    }

    public static class BindingHolder<VB extends ViewBinding> extends RecyclerView.ViewHolder {
        final VB binding;

        BindingHolder(VB binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
