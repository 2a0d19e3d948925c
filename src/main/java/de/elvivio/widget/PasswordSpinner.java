/*
 * An image button that, when tapped, shows a popup menu of preset accounts from string-array
 * resources and copies the chosen entry's name and password into two EditText fields. Styled
 * attributes give the resource ids of the arrays and of the two fields. The constructors that take
 * attributes read the arrays once into User objects. The fields are looked up through the parent
 * when the view attaches to a window. Each menu item's id is its index in the User array, which
 * ties a click back to its entry.
 */
package de.elvivio.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;

import androidx.appcompat.widget.AppCompatImageButton;

public class PasswordSpinner extends AppCompatImageButton {
    private EditText mNameField;
    private EditText mPasswordField;
    private int mNameFieldId;
    private int mPasswordFieldId;

    private int mUserNamesId;
    private int mPasswordsId;
    private int mUserDescriptionsId;

    /**
     * Only this constructor skips init, so it sets no icon, click listener or resource ids.
     */
    public PasswordSpinner(Context context) {
        super(context);
    }

    public PasswordSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public PasswordSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    public EditText getNameField() {
        return mNameField;
    }

    public void setNameField(EditText nameField) {
        mNameField = nameField;
    }

    public EditText getPasswordField() {
        return mPasswordField;
    }

    public void setPasswordField(EditText passwordField) {
        mPasswordField = passwordField;
    }

    private void initAttributes(AttributeSet attrs) {
        TypedArray a = getContext().getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.PasswordSpinner,
                0, 0);

        // An absent attribute yields 0; later only the field ids and the passwords id are checked
        // for it.
        mNameFieldId = a.getResourceId(R.styleable.PasswordSpinner_nameField, 0);
        mPasswordFieldId = a.getResourceId(R.styleable.PasswordSpinner_passwordField, 0);
        mUserNamesId = a.getResourceId(R.styleable.PasswordSpinner_userNames, 0);
        mPasswordsId = a.getResourceId(R.styleable.PasswordSpinner_passwords, 0);
        mUserDescriptionsId = a.getResourceId(R.styleable.PasswordSpinner_userDescriptions, 0);

        a.recycle();
    }

    private void init(AttributeSet attrs) {
        initAttributes(attrs);

        setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_arrow_drop_down_black_24dp));
        // The array is built once and captured by the listener, so each click builds a fresh menu
        // from the same entries.
        final User[] users = createUsers();

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                createPopupMenu(users).show();
            }
        });
    }

    private PopupMenu createPopupMenu(final User[] users) {
        PopupMenu popupMenu = new PopupMenu(getContext(), this);

        for (int i = 0; i < users.length; i++) {
            User user = users[i];
            // Both the id and the order are i, so items keep array order and onMenuItemClick can
            // index users by the item id.
            final MenuItem item = popupMenu.getMenu().add(Menu.FIRST, i, i, user.description);
            item.setCheckable(true);
            // Checks the entry whose name equals the name field's current text; with no name field
            // the compared string is null, so no item is checked.
            item.setChecked(user.name.equals(getNameFieldString()));
        }

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                User user = users[item.getItemId()];

                EditText nameField = getNameField();
                if (nameField != null) {
                    nameField.setText(user.name);
                }

                EditText passwordField = getPasswordField();
                if (passwordField != null) {
                    passwordField.setText(user.password);
                }

                return true;
            }
        });
        return popupMenu;
    }

    private User[] createUsers() {
        Resources res = getResources();

        String[] passwords = null;
        if (mPasswordsId != 0) {
            passwords = res.getStringArray(mPasswordsId);
        }

        String[] userNames = res.getStringArray(mUserNamesId);

        String[] userDescriptions = res.getStringArray(mUserDescriptionsId);

        // The descriptions set the entry count, and userNames is indexed up to that count.
        // Passwords may be shorter or absent: with 3 descriptions and 2 passwords, the third entry
        // gets a null password.
        User[] result = new User[userDescriptions.length];

        for (int i = 0; i < userDescriptions.length; i++) {
            String password = null;
            if (passwords != null && passwords.length > i) {
                password = passwords[i];
            }

            result[i] = new User(userDescriptions[i], userNames[i], password);
        }
        return result;
    }

    private String getNameFieldString() {
        if (getNameField() == null) {
            return null;
        } else {
            return getNameField().getText().toString();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        // Fields are searched only from the parent view, and each attach replaces whatever
        // setNameField or setPasswordField set before, when the id is non-zero.
        View parent = (View) getParent();
        if (mNameFieldId != 0) {
            setNameField((EditText) parent.findViewById(mNameFieldId));
        }
        if (mPasswordFieldId != 0) {
            setPasswordField((EditText) parent.findViewById(mPasswordFieldId));
        }

        super.onAttachedToWindow();
    }

    /**
     * One preset entry: description labels the menu item, and name and password fill the fields.
     */
    private static class User {
        String description;
        String name;
        String password;

        User(String description, String name, String password) {
            this.description = description;
            this.name = name;
            this.password = password;
        }
    }
}
