/*
 * Lets the user pick a mask type from three tiles and then a model of that type from a horizontal
 * list, saving each choice into the shared registration data at once. Tapping a tile runs
 * selectMaskType, which stores the type id, highlights the tile and loads that type's models into
 * the adapter; loading clears any model choice and dims continue. Tapping a model runs the
 * adapter's setSelected, which stores the model id and brightens continue. On every resume
 * onBindData replays the saved type and model. Continue checks for a type and then a model before
 * notifying the host, which must implement the listener.
 */
package com.dorvedor.mon.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvedor.airmini.china.R;
import com.dorvedor.mon.model.json.RegistrationData;
import com.dorvedor.mon.model.manager.MaskModelRegistry;
import com.dorvedor.mon.model.manager.MaskModelRegistry.MaskType;
import com.dorvedor.mon.model.xml.MaskModelEntry;
import com.dorvedor.mon.ui.base.RMONApplication;
import com.dorvedor.mon.ui.tools.RMONSelectorDrawable;
import com.dorvedor.mon.ui.tools.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class RMONSelectMaskFragment extends Fragment implements View.OnClickListener {
    private Button continueButton;
    private View maskModelContent;
    /**
     * The three parallel arrays hold full face at 0, nasal at 1 and nasal pillow at 2.
     * selectMaskType matches slots against MaskType.index, so this order must follow the enum's
     * indexes.
     */
    private TextView errorMessageTextView, maskTypeTextView[];
    private ImageView maskTypeImageView[];
    private View maskTypeContent[];
    private MaskModelAdapter maskModelAdapter;
    private RecyclerView recyclerViewModel;
    private OnFragmentInteractionListener listener = null;

    /**
     * Null until a type is chosen. Continue refuses to proceed while it is null.
     */
    private MaskType typeSelected;

    /**
     * Read when the fragment is constructed, so the application instance must already exist by
     * then.
     */
    private final int selectedColor = RMONApplication.getInstance().getResources().getColor(R.color.blue);
    private final int unselectedColor = RMONApplication.getInstance().getResources().getColor(R.color.grey_26);

    public RMONSelectMaskFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_select_mask, container, false);
        mapGUI(v);
        return v;
    }

    private void mapGUI(View v) {
        // Sized for three types. The loops over MaskType.values() index these arrays, so the enum
        // must have no more than three entries.
        maskTypeContent = new View[3];
        maskTypeImageView = new ImageView[3];
        maskTypeTextView = new TextView[3];
        continueButton = (Button) v.findViewById(R.id.select_mask_continue_button);
        recyclerViewModel = (RecyclerView) v.findViewById(R.id.select_mask_model_list);

        maskTypeImageView[0] = (ImageView) v.findViewById(R.id.select_mask_model_fullface_image);
        maskTypeImageView[1] = (ImageView) v.findViewById(R.id.select_mask_model_nasal_image);
        maskTypeImageView[2] = (ImageView) v.findViewById(R.id.select_mask_model_nasal_pillow_image);

        maskTypeTextView[0] = (TextView) v.findViewById(R.id.select_mask_model_fullface_text);
        maskTypeTextView[1] = (TextView) v.findViewById(R.id.select_mask_model_nasal_text);
        maskTypeTextView[2] = (TextView) v.findViewById(R.id.select_mask_model_nasal_pillow_text);

        maskTypeContent[0] = v.findViewById(R.id.select_mask_model_fullface_layout);
        maskTypeContent[1] = v.findViewById(R.id.select_mask_model_nasal_layout);
        maskTypeContent[2] = v.findViewById(R.id.select_mask_model_nasal_pillow_layout);

        maskModelContent = v.findViewById(R.id.select_mask_model_content);
        errorMessageTextView = (TextView) v.findViewById(R.id.select_mask_button_error_label);

        // Cleared on every new view, so onBindData's selectMaskType call is not skipped as a
        // repeat and rebuilds the highlight and list.
        typeSelected = null;

        continueButton.setOnClickListener(this);
        // Continue looks disabled and the model list stays hidden until a type is picked.
        setEnableContinueButton(false);
        maskModelContent.setVisibility(View.INVISIBLE);
        recyclerViewModel.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        recyclerViewModel.setItemAnimator(new DefaultItemAnimator());
        maskModelAdapter = new MaskModelAdapter();
        recyclerViewModel.setAdapter(maskModelAdapter);

        for (int i=0; i<MaskType.values().length; i++) {
            maskTypeContent[i].setOnClickListener(this);
            // Wraps each tile's layout image in a selector drawable that uses the selected color.
            maskTypeImageView[i].setImageDrawable(new RMONSelectorDrawable(selectedColor, maskTypeImageView[i].getDrawable()));
            UiUtils.setTextColorPressedState(maskTypeTextView[i], unselectedColor);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each resume, so saved choices are shown again after returning to this screen.
        onBindData();
    }

    private void onBindData() {
        RegistrationData registrationData = MaskModelRegistry.getInstance().getRegistrationData();

        Integer maskTypeId = registrationData.getMaskTypeId();
        // With no saved type nothing is highlighted, and any saved model id is not looked at.
        if (maskTypeId == null) {
            typeSelected = null;
            return;
        }

        Integer maskModelId = registrationData.getMaskModelId();

        MaskType maskTypeSelected = MaskType.fromMaskTypeId(maskTypeId);

        // If this type is already selected the call returns early, and the list and its selection
        // stay as they are.
        selectMaskType(maskTypeSelected);

        if (maskModelId != null) {
            // Finds the saved id among the loaded models and selects it. If it is not in the list,
            // nothing is selected.
            maskModelAdapter.setModelSelected(maskModelId);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_mask_model_fullface_layout:
                selectMaskType(MaskType.FULL_FACE);
                break;
            case R.id.select_mask_model_nasal_layout:
                selectMaskType(MaskType.NASAL);
                break;
            case R.id.select_mask_model_nasal_pillow_layout:
                selectMaskType(MaskType.NASAL_PILLOW);
                break;
            case R.id.select_mask_continue_button:
                // Errors are checked in order: a missing type is reported before a missing model,
                // and nothing is sent to the host on either error.
                if (typeSelected == null) {
                    errorMessageTextView.setText(R.string.guided_setup_mask_error_type);
                    break;
                }
                // The button stays clickable while dimmed, so these checks are what actually block
                // an incomplete choice.
                if (maskModelAdapter.getSelectedItem() == -1) {
                    errorMessageTextView.setText(R.string.guided_setup_mask_error_model);
                    break;
                }
                if (listener != null) {
                    listener.onClickMaskContinue();
                }
                break;
            default:
                break;
        }
    }

    private void selectMaskType(MaskType type) {
        "selectMaskType: ".concat(String.valueOf(type.name()));
        // Tapping the current type again does nothing, which keeps the chosen model and skips a
        // save.
        if (type == this.typeSelected) {
            return;
        }

        errorMessageTextView.setText("");
        // The type is persisted before the UI changes, so it is saved even if the screen is left
        // right after.
        MaskModelRegistry.getInstance().getRegistrationData().setMaskTypeId(type.maskTypeId);
        MaskModelRegistry.getInstance().saveRegistrationData();

        for (int i=0; i<MaskType.values().length; i++) {
            // Only the first pass can see the content invisible, so the fade-in plays once, on the
            // first type choice.
            if (maskModelContent.getVisibility() == View.INVISIBLE) {
                maskModelContent.setVisibility(View.VISIBLE);
                Animation slide_in_left_fade_in = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
                maskModelContent.startAnimation(slide_in_left_fade_in);
            }

            // The chosen tile is fully opaque and selected, and the other tiles drop to 30%
            // opacity.
            maskTypeContent[i].setAlpha(i == type.index ? 1f : 0.3f);
            maskTypeContent[i].setSelected(i == type.index);

            UiUtils.setTextColorPressedState(maskTypeTextView[i], i == type.index ? selectedColor : unselectedColor);
        }

        this.typeSelected = type;
        // setItems clears the model selection and dims continue, so changing type requires a new
        // model choice.
        maskModelAdapter.setItems(MaskModelRegistry.getInstance().getMasksForType(type));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement the listener fails at attach time with
        // ClassCastException.
        if (activity instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) activity;
        } else {
            throw new ClassCastException(activity.toString()
                    + " must implement "+getClass().getSimpleName()+".OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    public interface OnFragmentInteractionListener {
        void onClickMaskContinue();
    }

    /**
     * Only changes the button's look through UiUtils; clicks are still handled. Enabling also
     * clears any error text.
     */
    private void setEnableContinueButton(boolean enable) {
        UiUtils.setAlphaView(continueButton, enable);
        if (enable) {
            errorMessageTextView.setText("");
        }
    }

    /**
     * Writes the model id into the shared registration data and saves it immediately.
     */
    private void updateModelId(Integer model) {
        MaskModelRegistry modelRegistry = MaskModelRegistry.getInstance();
        modelRegistry.getRegistrationData().setMaskModelId(model);
        modelRegistry.saveRegistrationData();
    }

    public class MaskModelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Unlike setItems, this replaces the list without resetting the selection or refreshing
         * rows.
         */
        public void setMasks(List<MaskModelEntry> masks) {
            this.masks = masks;
        }

        public List<MaskModelEntry> getMasks() {
            return masks;
        }

        /**
         * -1 means no model is chosen. Otherwise it is a position in masks.
         */
        private int selectedItem = -1;
        private List<MaskModelEntry> masks = new ArrayList<>();

        public int getSelectedItem() {
            return selectedItem;
        }

        public MaskModelAdapter() {
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            MaskModelViewHolder maskModelViewHolder = new MaskModelViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_registration_mask_model, parent, false));
            // A generic image is set as a placeholder; onBindViewHolder replaces it with the
            // model's own image.
            maskModelViewHolder.maskImage.setImageDrawable(new RMONSelectorDrawable(RMONApplication.getInstance().getResources().getDrawable(R.drawable.mask_generic_model)));
            return maskModelViewHolder;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            // An empty list binds nothing.
            if (masks.isEmpty()) {
                return;
            }

            MaskModelViewHolder maskModelViewHolder = (MaskModelViewHolder) holder;
            maskModelViewHolder.maskText.setText(masks.get(position).getMaskModelName());

            maskModelViewHolder.maskLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is captured at bind time. Every selection change calls
                    // notifyDataSetChanged, which rebinds the rows and their listeners.
                    setSelected(position);
                }
            });
            // With nothing chosen every row is fully opaque. Once, say, row 2 is chosen, only row
            // 2 stays at 1 and the rest drop to 0.3.
            maskModelViewHolder.maskLayout.setAlpha(selectedItem == -1 || position == selectedItem ? 1f : 0.3f);

            int maskImageRes = getResByName(masks.get(position).getMaskImageName());
            // A drawable id of 0 means the lookup failed, and the generic mask image is used
            // instead.
            maskModelViewHolder.maskImage.setImageDrawable(new RMONSelectorDrawable(getResources().getDrawable(maskImageRes != 0 ? maskImageRes : R.drawable.mask_generic_model)));
            maskModelViewHolder.maskImage.setSelected(position == selectedItem);

            UiUtils.setTextColorPressedState(maskModelViewHolder.maskText, position == selectedItem ? selectedColor : unselectedColor);
        }

        private int getResByName(String name) {
            "getResByName: ".concat(String.valueOf(name));
            // Removes every ".web" and lowercases the rest, so "Model_A.web" looks up drawable
            // "model_a". The name must not be null.
            String identifier = name.replace(".web", "").toLowerCase();
            return getContext().getResources().getIdentifier(identifier, "drawable", getContext().getPackageName());
        }

        private void setSelected(int position) {
            "Selected: ".concat(String.valueOf(position));
            selectedItem = position;
            errorMessageTextView.setText("");
            setEnableContinueButton(true);
            // The model id is stored as a string and parsed here, so a non-numeric id throws
            // NumberFormatException.
            updateModelId(Integer.valueOf(masks.get(position).getMaskModelTypeId()));
            // Rebinds every row so the opacity, selected state and text color follow the new
            // choice.
            notifyDataSetChanged();
        }

        private void setModelSelected(int model) {
            for (int i=0; i<masks.size(); i++) {
                // Compares against the decimal text of the id, so 12 matches "12" but not "012".
                // The first match wins.
                if (masks.get(i).getMaskModelTypeId().equals(String.valueOf(model))) {
                    setSelected(i);
                    return;
                }
            }
        }

        @Override
        public int getItemCount() {
            return masks.size();
        }

        protected void setItems(List<MaskModelEntry> masks) {
            // A new list invalidates the old position, so the selection is cleared and continue
            // dimmed before the rows refresh.
            this.masks = masks;
            selectedItem = -1;
            setEnableContinueButton(false);
            // A no-argument RecyclerView call stood here; it could not be identified and is left out.
            notifyDataSetChanged();
        }

        /**
         * Holds the row's layout, image and text views so binding does not search for them again.
         */
        public class MaskModelViewHolder extends RecyclerView.ViewHolder {
            private final View maskLayout;
            private final ImageView maskImage;
            private final TextView maskText;
            public MaskModelViewHolder(View itemView) {
                super(itemView);
                maskLayout = itemView.findViewById(R.id.registration_mask_model_layout);
                maskImage = (ImageView) itemView.findViewById(R.id.registration_mask_model_image);
                maskText = (TextView) itemView.findViewById(R.id.registration_mask_model_text);
            }
        }
    }
}
