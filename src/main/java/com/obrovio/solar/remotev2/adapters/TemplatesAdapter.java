/*
 * Shows each saved template as a card in a RecyclerView, with its name, an icon picked by list
 * position, and an overflow menu whose rename entry runs a cloud update. Opening a card's menu
 * records that card's template and position in adapter fields, which the rename dialog and the
 * background update then read. The update task shows a progress snackbar and sends a renamed copy
 * through InternetActions. Only on a reply other than the timeout or error markers does it rename
 * the listed template, store the whole list with TinyDB and refresh the cards.
 */
package com.obrovio.solar.remotev2.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.obrovio.solar.remotev2.R;
import com.obrovio.solar.remotev2.models.TemplateObjects;
import com.obrovio.solar.remotev2.models.TinyDB;
import com.obrovio.solar.remotev2.workers.InternetActions;
import com.google.android.material.snackbar.Snackbar;

import java.util.List;

public class TemplatesAdapter extends RecyclerView.Adapter<TemplatesAdapter.MyViewHolder> {

    private Context context;
    private List<TemplateObjects> templates;
    /**
     * Writes the full template list to storage after a successful rename.
     */
    TinyDB tinyDB;

    /**
     * Set each time a card's popup is built, then read by the rename dialog and the update task,
     * so opening a later popup replaces them.
     */
    TemplateObjects workingTemplate;
    int workingPosition;

    /**
     * Shared between the task's start and end so the progress snackbar can be dismissed once the
     * reply arrives.
     */
    Snackbar actionSnackbar;
    /**
     * Kept as a field so the Cancel lambda, created before the dialog exists, can dismiss it when
     * tapped.
     */
    AlertDialog alertDialog;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView templateName;
        public ImageView templateLogo, overflowMenu;

        public MyViewHolder(View view) {
            super(view);
            templateLogo = view.findViewById(R.id.template_icon);
            templateName = view.findViewById(R.id.template_name);
            overflowMenu = view.findViewById(R.id.overlow);
        }
    }

    private int max = 10;
    private int min = 1;



    public TemplatesAdapter(Context context, List<TemplateObjects> templates) {
        this.context = context;
        this.templates = templates;
        this.tinyDB = new TinyDB(context);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.template_card, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // The position indexes both the list and the icon choice, so moving a template changes its
        // icon.
        final TemplateObjects template = templates.get(position);
        holder.templateName.setText(template.getName());
        holder.templateLogo.setImageResource(getDrawableForPosition(position));

        // The listener captures this bind's template and position, so the menu acts on the card as
        // it was last bound.
        holder.overflowMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopupMenu(holder.overflowMenu, template, position);
            }
        });
    }

    /**
     * Showing popup menu when tapping on 3 dots
     */
    private void showPopupMenu(View view, TemplateObjects template, int position) {
        // inflate menu
        PopupMenu popup = new PopupMenu(context, view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_template_card, popup.getMenu());
        // Constructing the listener already overwrites workingTemplate and workingPosition, before
        // the user picks any item.
        popup.setOnMenuItemClickListener(new MyMenuItemClickListener(template, position));
        popup.show();
    }

    @Override
    public int getItemCount() {
        return templates.size();
    }

    /**
     * Click listener for popup menu items
     */
    class MyMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {

        public MyMenuItemClickListener(TemplateObjects template, int position) {
            workingTemplate = template;
            workingPosition = position;
        }

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            // Edit and delete only show a toast, while rename opens a dialog; handled ids return
            // true, and any other id falls through to false.
            switch (menuItem.getItemId()) {
                case R.id.action_edit_template:
                    Toast.makeText(context, "Edit Template", Toast.LENGTH_SHORT).show();
                    return true;
                case R.id.action_rename_template:
                    Toast.makeText(context, "Rename Template", Toast.LENGTH_SHORT).show();

                    final AlertDialog.Builder builder = new AlertDialog.Builder(context);

                    final EditText input = new EditText(context);

                    // The current name goes in the hint rather than the text, so the field starts
                    // empty.
                    input.setHint(workingTemplate.getName());
                    input.setSingleLine();

                    final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.FILL_PARENT,
                            LinearLayout.LayoutParams.FILL_PARENT);

                    // margins: left, top, right, bottom.
                    lp.setMargins(300, 200, 300, 0);

                    // The 300, 200, 300 and 0 margins are raw pixels, so they do not scale with
                    // screen density.
                    input.setLayoutParams(lp);

                    builder.setNegativeButton(R.string.cancel,
                            (dialog, which) -> {
                                alertDialog.dismiss();
                            });

                    builder.setPositiveButton(R.string.ok,
                            (dialog, which) -> {
                                // An empty field keeps the old name, which the hint shows.
                                final String renamedTemplate = input.getText().toString();
                                if (renamedTemplate.isEmpty()) return;
                                // The request carries a copy with the new name. The listed
                                // template takes it only when the cloud accepts it.
                                new UpdateTemplateForController().execute(new TemplateObjects(renamedTemplate, workingTemplate.getTemplate()));
                            });

                    builder.setTitle(R.string.rename);
                    builder.setMessage(context.getResources().getString(R.string.rename_template_message, workingTemplate.getName()));
                    builder.setView(input);

                    // Assigned before show, so alertDialog is set by the time either button can be
                    // tapped.
                    alertDialog = builder.create();
                    alertDialog.show();
                    return true;
                case R.id.action_delete_template:
                    Toast.makeText(context, "Delete Template", Toast.LENGTH_SHORT).show();
                    return true;
                default:
            }
            return false;
        }
    }


    /**
     * Positions 1 to 6 map to solar_1 through solar_6, and every other position falls to solar_7.
     * For example, position 3 gives solar_3, while the first card (position 0) and the eighth
     * (position 7) both get solar_7.
     */
    private int getDrawableForPosition(int position) {
        int id;
        switch (position) {
            case 1:
                id = R.drawable.solar_1;
                break;
            case 2:
                id = R.drawable.solar_2;
                break;
            case 3:
                id = R.drawable.solar_3;
                break;
            case 4:
                id = R.drawable.solar_4;
                break;
            case 5:
                id = R.drawable.solar_5;
                break;
            case 6:
                id = R.drawable.solar_6;
                break;
            default:
                id = R.drawable.solar_7;
                break;
        }
        return id;
    }







    /**
     * Runs the rename request off the main thread, and its result string picks which snackbar
     * replaces the progress one.
     */
    class UpdateTemplateForController extends AsyncTask<TemplateObjects, Void, String> {

        View snackbarView;
        // The template chosen when OK was pressed, and the copy with its new name.
        TemplateObjects listed = workingTemplate, renamed;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The cast requires the adapter to be built with an Activity context; the snackbar
            // anchors on that window's content view.
            snackbarView = ((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content);
            actionSnackbar = Snackbar.make(snackbarView, R.string.updatingTemplateName,
                    Snackbar.LENGTH_INDEFINITE);
            // The message text's parent is the snackbar's content row, so the added ProgressBar
            // sits beside the message while the request runs.
            ViewGroup contentLay = (ViewGroup) actionSnackbar.getView().findViewById(R.id.snackbar_text).getParent();
            ProgressBar item = new ProgressBar(context);
            contentLay.addView(item);
            actionSnackbar.show();

        }

        @Override
        protected String doInBackground(TemplateObjects... template) {
            renamed = template[0];
            // The returned string is matched against TIMEOUT and ERR in onPostExecute, and any
            // other value counts as success.
            return new InternetActions(context).updateTemplateForController(renamed);
        }


        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            actionSnackbar.dismiss();
            switch (s) {
                case "TIMEOUT":
                    actionSnackbar = Snackbar.make(snackbarView, R.string.timeout,
                            Snackbar.LENGTH_LONG);
                    actionSnackbar.show();
                    break;
                case "ERR":
                    actionSnackbar = Snackbar.make(snackbarView, R.string.update_error,
                            Snackbar.LENGTH_LONG);
                    actionSnackbar.show();
                    break;
                default:
                    // Only the name moves across; the copy was built from the same template data.
                    // For example, a listed "Roof" renamed to "Garage" keeps its data and now
                    // reads "Garage".
                    listed.setName(renamed.getName());
                    templates.set(workingPosition, workingTemplate);
                    // Saving the whole list keeps stored data in step with the shown rename;
                    // notifyDataSetChanged then rebinds every card.
                    tinyDB.putListTemplates(templates);
                    notifyDataSetChanged();
                    actionSnackbar = Snackbar.make(snackbarView, R.string.update_success,
                            Snackbar.LENGTH_SHORT);
                    actionSnackbar.show();
                    break;
            }


        }
    }
}
