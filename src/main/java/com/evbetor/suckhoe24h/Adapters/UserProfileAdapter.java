/*
 * Shows a user's profile as a fixed list of section headers and data rows, whose order is set by
 * the view types in lItemUsers. onCreateViewHolder inflates a header layout for the hundreds types
 * and a row layout for the rest. onBindViewHolder fills them, taking labels from string resources,
 * values from UserResponse, and the sector name from a sector list that is reloaded when empty.
 * Only data rows respond to taps, passing the profile and their view type to the handler.
 */
package com.evbetor.suckhoe24h.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.evbetor.suckhoe24h.Activity.Common.SucKhoe24Application;
import com.evbetor.suckhoe24h.R;
import com.evbetor.suckhoe24lib.objects.apiobjects.Sector;
import com.evbetor.suckhoe24lib.objects.apiobjects.UserResponse;
import com.evbetor.suckhoe24lib.utils.Utils;

import java.util.List;

public class UserProfileAdapter extends RecyclerView.Adapter {
    final private UserProfileHandler mClickHandler;
    private UserResponse mUserResponse;
    private Context mContext;
    /**
     * Starts from the application's cached sectors and is reloaded from Utils.getSectors whenever
     * it is found empty.
     */
    private List<Sector> lSectors;
    // View types: 100..700 are section headers, 1..13 and 131 are data rows
    int[] lItemUsers = new int[] {
            100,//1
            1,
            2,
            3,
            4,
            5,
            6,
            7,
            200,//9
            8,
            131,
            300,//12
            9,
            400,//14
            10,
            500,//16
            11,
            600,//18
            12,
            700,//20
            13
    };

    /**
     * The profile given here is read on every bind; a later replacement through setmUserResponse
     * is not redrawn until the caller notifies the adapter.
     */
    public UserProfileAdapter(Context mContext, UserProfileHandler clickHandler, UserResponse mUserResponse) {
        this.mContext = mContext;
        mClickHandler = clickHandler;
        this.mUserResponse = mUserResponse;
        lSectors = SucKhoe24Application.getSectors();
    }

    public void setmUserResponse(UserResponse mUserResponse) {
        this.mUserResponse = mUserResponse;
        // Refills sectors only when the list is empty, so a non-empty cached list is kept.
        if(lSectors.size()==0){
            lSectors = Utils.getSectors(mContext);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        // Every value in lItemUsers falls in one of the two case groups below, so each position
        // gets a header or a row holder.
        View view = null;
        switch (type) {
            case 100:
            case 200:
            case 300:
            case 400:
            case 500:
            case 600:
            case 700:
                view = LayoutInflater.from(mContext).inflate(R.layout.item_user_profile_section, viewGroup, false);
                return new UserProfileAdapter.SectionUserProfileViewHolder(view);
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 131:
                view = LayoutInflater.from(mContext).inflate(R.layout.item_user_profile_row, viewGroup, false);
                return new RowUserProfileViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewholder, int pos) {
        try {

            // The type comes straight from lItemUsers, so position 10 yields 131 and is bound as
            // the sector row.
            int type = getItemViewType(pos);
            boolean hasSection = false;
            String SectionName = "";
            // Only the hundreds types set hasSection, so all other types go to the row branch
            // below.
            switch (type) {
                case 100:
                    SectionName = mContext.getResources().getString(R.string.text_up_section_basic);
                    hasSection = true;
                    break;
                case 200:
                    SectionName = mContext.getResources().getString(R.string.text_up_section_address);
                    hasSection = true;
                    break;
                case 300:
                    SectionName = mContext.getResources().getString(R.string.text_up_section_tiensubenh);
                    hasSection = true;
                    break;
                case 500:
                    SectionName = mContext.getResources().getString(R.string.text_up_section_diung);
                    hasSection = true;
                    break;
                case 400:
                    SectionName = mContext.getResources().getString(R.string.text_up_section_lichsuthuoc);
                    hasSection = true;
                    break;
                case 600:
                    SectionName = mContext.getResources().getString(R.string.lbl_softsaler);
                    hasSection = true;
                    break;
                case 700:
                    SectionName = mContext.getResources().getString(R.string.lbl_holtersaler);
                    hasSection = true;
                    break;
            }
            String Title = "";
            String Desc = "";
            // true gives a label/value row, and false gives a single free-text row whose text goes
            // into the title while the description is hidden.
            Boolean showDesc = true;
            if (hasSection) {
                if(SectionName.length()>0) {
                    // The cast matches onCreateViewHolder, which created a section holder for
                    // every hundreds type.
                    UserProfileAdapter.SectionUserProfileViewHolder SectionViewHolder = (UserProfileAdapter.SectionUserProfileViewHolder) viewholder;
                    SectionViewHolder.titleSection.setText(SectionName);
                }
            }else{
                // Data-row types were given a RowUserProfileViewHolder in onCreateViewHolder, so
                // this cast matches the holder.
                UserProfileAdapter.RowUserProfileViewHolder RowViewHolder = (UserProfileAdapter.RowUserProfileViewHolder) viewholder;
                switch (type) {
                    case 1:
                        showDesc = true;
                        // "-" stays as the value whenever the profile field is null.
                        Desc = "-";
                        Title = mContext.getResources().getString(R.string.text_up_fullname);
                        if (mUserResponse.getFullname() != null)
                            Desc = mUserResponse.getFullname();
                        break;
                    case 2:
                        showDesc = true;
                        Desc = "-";
                        Title = mContext.getResources().getString(R.string.text_up_mobile);
                        if (mUserResponse.getMobile() != null)
                            Desc = mUserResponse.getMobile();
                        break;
                    case 3:
                        showDesc = true;
                        Title = mContext.getResources().getString(R.string.text_up_gender);
                        Desc = "Nữ";
                        // Gender id 1 shows "Nam", and any other id shows "Nữ".
                        if(mUserResponse.getGenderId()==1){
                            Desc = "Nam";
                        }
                        break;
                    case 4:
                        showDesc = true;
                        Desc = "-";
                        Title = mContext.getResources().getString(R.string.text_up_birthday);
                        if (mUserResponse.getBirthday() != null)
                            Desc = mUserResponse.getBirthday();
                        break;
                    case 5:
                        showDesc = true;
                        Desc = "-";
                        Title = mContext.getResources().getString(R.string.text_up_height);
                        if (mUserResponse.getHeight() != null)
                            Desc = mUserResponse.getHeight() + " cm";
                        break;
                    case 6:
                        showDesc = true;
                        Desc = "-";
                        Title = mContext.getResources().getString(R.string.text_up_weight);
                        if (mUserResponse.getWeight() != null)
                            Desc = mUserResponse.getWeight() + " kg";
                        break;
                    case 7:
                        showDesc = true;
                        Desc = "-";
                        Title = mContext.getResources().getString(R.string.text_up_email);
                        if (mUserResponse.getEmail() != null)
                            Desc = mUserResponse.getEmail();
                        break;
                    case 8:
                        // Address and the history and saler fields are free text: they fill the
                        // title, and a null value leaves it empty.
                        showDesc = false;
                        Title = "";
                        if (mUserResponse.getAddress() != null)
                            Title = mUserResponse.getAddress();
                        break;
                    case 131:
                        showDesc = true;
                        Title = mContext.getResources().getString(R.string.text_up_sector);
                        Desc = "-";
                        // Reloads the sectors here too, in case the list was still empty when the
                        // adapter was built.
                        if(lSectors.size()==0){
                            lSectors = Utils.getSectors(mContext);
                        }
                        // If no sector is found, the value stays "-".
                        Sector mSector = Utils.getSector(lSectors, mUserResponse.getSectorId());
                        if (mSector != null)
                            Desc = mSector.getSectorName();
                        break;
                    case 9:
                        showDesc = false;
                        Title = "";
                        if (mUserResponse.getMedicineHistory() != null)
                            Title = mUserResponse.getMedicineHistory();
                        break;
                    case 10:
                        showDesc = false;
                        Title = "";
                        if (mUserResponse.getDiseasesHistory() != null)
                            Title = mUserResponse.getDiseasesHistory();
                        break;
                    case 11:
                        showDesc = false;
                        Title = "";
                        if (mUserResponse.getAllergyHistory() != null)
                            Title = mUserResponse.getAllergyHistory();
                        break;
                    case 12:
                        showDesc = false;
                        Title = "";
                        if (mUserResponse.getSoftSaler() != null)
                            Title = mUserResponse.getSoftSaler();
                        break;
                    case 13:
                        showDesc = false;
                        Title = "";
                        if (mUserResponse.getHolterSaler() != null)
                            Title = mUserResponse.getHolterSaler();
                        break;
                }
                // Visibility is reset on every bind because recycled row holders may have hidden
                // the description earlier.
                if (showDesc) {
                    RowViewHolder.descRow.setVisibility(View.VISIBLE);
                    RowViewHolder.descRow.setText(Desc);
                }else{
                    RowViewHolder.descRow.setVisibility(View.GONE);
                }
                // Titles are parsed as HTML in legacy mode, so markup in stored profile text is
                // rendered as formatting and not shown as tags.
                RowViewHolder.titleRow.setText(androidx.core.text.HtmlCompat.fromHtml(Title, HtmlCompat.FROM_HTML_MODE_LEGACY));
            }
        } catch (Exception ex) {
            // A failure while binding is only logged, so the holder keeps whatever it showed
            // before.
            ex.printStackTrace();
        }
    }

    @Override
    public int getItemViewType(int position) {
        try {
            // Out-of-range positions fall back to the default view type.
            return lItemUsers[position];
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        // Always 21 items, whatever fields the profile has filled in.
        return lItemUsers.length;
    }

    public interface UserProfileHandler {
        /**
         * type is the tapped row's view type, for example 131 for the sector row, so the handler
         * can tell which field was chosen.
         */
        void onClick(UserResponse mUserResponse, int type);
    }

    public class SectionUserProfileViewHolder extends RecyclerView.ViewHolder {

        public final TextView titleSection;

        public SectionUserProfileViewHolder(View view) {
            super(view);
            titleSection = (TextView) view.findViewById(R.id.titleSection);
        }
    }
    public class RowUserProfileViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final TextView titleRow;
        public final TextView descRow;

        public RowUserProfileViewHolder(View view) {
            super(view);
            titleRow = (TextView) view.findViewById(R.id.titleRow);
            descRow = (TextView) view.findViewById(R.id.descRow);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getItemViewType() here is the holder's own type, the same value bound for this row.
            mClickHandler.onClick(mUserResponse, getItemViewType());
        }
    }
}
