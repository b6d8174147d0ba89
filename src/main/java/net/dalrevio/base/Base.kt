/*
 * Base classes that inflate the view binding named by the subclass's type argument, so subclasses
 * never call inflate themselves. A generic RecyclerView adapter leaves holder creation and row
 * binding to two abstract methods.
 */
package net.dalrevio.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import java.lang.reflect.ParameterizedType

@Suppress("UNCHECKED_CAST")
fun <VB : ViewBinding> inflateBinding(owner: Any, inflater: LayoutInflater, parent: ViewGroup?): VB {
    // Reads the first type argument of the owner's direct superclass. For example, ActivityEdit
    // extends BaseActivity<ActivityEditBinding>, which gives ActivityEditBinding. The owner must
    // directly extend a parameterized class whose first argument is the concrete binding class, or
    // a cast here fails.
    val type = (owner.javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0] as Class<*>
    // Calls the binding class's static inflate(LayoutInflater, ViewGroup, boolean) with
    // attachToParent false. The activity attaches the root through setContentView, and the
    // fragment hands it back to the framework.
    return type.getMethod("inflate", LayoutInflater::class.java, ViewGroup::class.java, Boolean::class.java)
        .invoke(null, inflater, parent, false) as VB
}

abstract class BaseActivity<VB : ViewBinding> : FragmentActivity() {
    lateinit var binding: VB

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // binding is set here, so subclasses may use it only after super.onCreate.
        binding = inflateBinding(this, layoutInflater, null)
        setContentView(binding.root)
    }
}

abstract class BaseFragment<VB : ViewBinding> : Fragment() {
    lateinit var binding: VB

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = inflateBinding(this, inflater, container)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // onStarted runs once the view exists and binding is set.
        onStarted(savedInstanceState)
    }

    open fun onStarted(savedInstanceState: Bundle?) {}
}

abstract class BaseFragmentRefreshed<VB : ViewBinding> : BaseFragment<VB>()

class BaseViewHolder<VB : ViewBinding>(val binding: VB) : RecyclerView.ViewHolder(binding.root)

abstract class BaseRVAdapter<T, VB : ViewBinding> : RecyclerView.Adapter<BaseViewHolder<VB>>() {
    private var data = listOf<T>()

    abstract fun viewHolder(parent: ViewGroup): BaseViewHolder<VB>

    abstract fun convert(binding: VB, item: T, position: Int)

    fun setupData(list: List<T>) {
        // Keeps the given list in place of the old one and rebinds every row.
        data = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = viewHolder(parent)

    override fun onBindViewHolder(holder: BaseViewHolder<VB>, position: Int) = convert(holder.binding, data[position], position)

    override fun getItemCount() = data.size
}
