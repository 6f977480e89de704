package com.pelbetor.cordova.plugin.logic.base.adapters;

import android.app.Activity;
import android.content.res.Resources;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.pelbetor.cordova.plugin.logic.base.viewholders.BaseViewHolder;
import com.pelbetor.cordova.plugin.logic.interfaces.ImageLoader;
import com.pelbetor.cordova.plugin.logic.managers.TimeManager;
import com.pelbetor.cordova.plugin.logic.use_cases.UseCaseProvider;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseHandler;

/**
 * Base Clase padre que te ofrece los métodos del life cycle para poder trabajar.
 * Estos métodos son implementados por lo los objetos que extienden de esta clase
 */
public abstract class RecyclerModelViewItem<ListenerType extends RecyclerModelViewItem.BaseCallback, ViewHolder extends BaseViewHolder> {

    /**
     * Each subclass gets its own tag from its runtime class name.
     */
    protected final String LOG_TAG = getClass().getSimpleName();

    protected Activity baseActivity;
    protected ListenerType callback;

    /**
     * position and total are set by the adapter before each bind and are 0 until then.
     */
    private int position;
    protected UseCaseHandler useCaseHandler;
    protected UseCaseProvider useCaseProvider;
    protected TimeManager timeManager;
    protected ImageLoader imageLoader;
    private int total;

    public RecyclerModelViewItem(Activity baseActivity, ListenerType callback) {
        this.baseActivity = baseActivity;
        this.callback = callback;
    }

    /**
     * Called by the adapter on every add or replace. Until the item is added, these fields are
     * null.
     */
    public void setDependencies(UseCaseProvider useCaseProvider, UseCaseHandler useCaseHandler, TimeManager timeManager, ImageLoader imageLoader) {
        this.useCaseHandler = useCaseHandler;
        this.useCaseProvider = useCaseProvider;
        this.timeManager = timeManager;
        this.imageLoader = imageLoader;
    }

    /**
     * @return layout id vinculado al ModelViewItem
     */
    public abstract int getLayoutId();

    /**
     * @param parent ViewGroup padre donde se incluirá la vista
     * @return View holder con la vista a utilizar
     */
    public abstract ViewHolder onCreateViewHolder(ViewGroup parent);

    /**
     * @param viewHolder ViewHolder con la vista a pintar por el ModelViewItem
     */
    public abstract void bind(ViewHolder viewHolder);

    /**
     * @return devuelve verdadero si la posición es impar y falso si es par
     */
    public boolean isOdd() {
        // Low-bit test. For example, position 3 gives 3 & 1 = 1, which is odd, and position 0
        // counts as even.
        return (position & 1) != 0;
    }

    /**
     * @return posición que ocupa el elemento espeficado en este objeto
     */
    public int getPosition() {
        return position;
    }

    /**
     * Establece la posición del ModelViewItem
     * @param position nueva posición que ocupa el elemento
     */
    public RecyclerModelViewItem setPosition(int position) {
        this.position = position;
        return this;
    }

    /**
     * @return el total de elementos del adapter donde se encuentra el ModelViewItem
     */
    public int getTotal() {
        return total;
    }

    /**
     * Establece el número total de elementos que hay en el adapter.
     * Este dato podrá ser utilizado por esta clase para definir una acción
     * @param total Total de elementos del adapter
     * @return la instancia actual
     */
    public RecyclerModelViewItem setTotal(int total) {
        this.total = total;
        return this;
    }

    /**
     * @return devuelve verdadero si la el ModelViewItem es el primero
     */
    public boolean isFirst() {
        // The total > 0 check covers the state before any bind, where position and total are both
        // 0.
        return total > 0 && position == 0;
    }

    /**
     * @return devuelve verdadero si la el ModelViewItem es el último
     */
    public boolean isLast() {
        // With total 5 the last position is 4. With total 0 the result is false rather than a
        // comparison against -1.
        return total > 0 && position == total - 1;
    }

    /**
     * Devuelve el color según la id aportada
     * @param color id del color
     * @return entero que representa el color
     */
    protected int getColor(int color) {
        // The argument is a color resource id. The result is the resolved color value, not the id.
        return ContextCompat.getColor(baseActivity, color);
    }

    /**
     * @return objeto Resources del Contexto
     */
    public Resources getResources() {
        return baseActivity.getResources();
    }

    /**
     * @param resId id del string
     * @return String correspondiente al Id recibido
     */
    public final String getString(int resId) {
        return baseActivity.getResources().getString(resId);
    }

    /**
     * Interface que indica la base de la clase listener
     */
    public interface BaseCallback {
    }
}
