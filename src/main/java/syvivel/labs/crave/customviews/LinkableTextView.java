/*
 * Builds a line of text from a string-resource template, replacing placeholder words with bold
 * black clickable spans for users, owners, artists and argument items, plus an optional count and
 * a small gray time-ago suffix. Callers reset the view, then set a template and the values it
 * refers to. The text is built in onPreDraw, or in onDraw if it was not finished there, while
 * layoutDone is false. appendNames shortens the user lists on later passes, folding dropped names
 * into an "others" link. Taps on the spans are reported to the TextLinkListener.
 */
package syvivel.labs.crave.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v4.util.Pair;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.View;

import com.jaygame.jaygame.R;

import java.util.ArrayList;
import java.util.List;

import syvivel.labs.crave.CraveApplication;
import syvivel.labs.crave.entities.User;
import syvivel.labs.crave.fragments.UsersListFragment;
import syvivel.labs.crave.util.DimensionUtils;

public class LinkableTextView extends CustomTextView {

    private TextLinkListener listener;
    private List<Object> items;
    /**
     * Starts false; onPreDraw sets it true once the text fits or after 20 passes, and only reset
     * sets it false again.
     */
    private boolean layoutDone;
    private SpannableStringBuilder content;
    /**
     * Values for _l_ tokens, taken by position: the first _l_ token gets the first argument, and
     * so on. Keys are stored but the lookup ignores them.
     */
    private List<LinkArgument> arguments;

    private User user;
    private String artistName;
    private String artistId;
    private String timeStamp;
    private String timeAgoFormat;
    /**
     * Shown in place of _COUNT_ only when greater than 1.
     */
    private int count;

    /**
     * Compared with user ids to show the localized "you" or "your" for the viewer.
     */
    private String myUsername;
    /**
     * String resource id of the template; 0 means no template, and onPreDraw then empties the
     * text.
     */
    private int templateRes;
    /**
     * When set, _USER_ or _OWNER_ renders as this list of names instead of the single user or
     * owner.
     */
    private UserList userList;
    private UserList ownerList;
    private User owner;

    /**
     * Pairs a user list with the title and list type passed to onUserListClick when its "others"
     * link is tapped.
     */
    private class UserList{
        private String title;
        private List<User> users;
        private UsersListFragment.ListType listener;
        public UserList(List<User> users, UsersListFragment.ListType listener, String title){
            this.users = users;
            this.listener = listener;
            this.title = title;
        }
        public String getTitle() {
            return title;
        }
        public List<User> getUsers() {
            return users;
        }
        public UsersListFragment.ListType getListener() {
            return listener;
        }
    }

    private class LinkArgument{
        private String key;
        private Object value;

        public Object getValue() {
            return value;
        }

        public LinkArgument(String key, Object value){
            this.key = key;
            this.value = value;
        }
    }

    public LinkableTextView(Context context) {
        super(context);
        initView();
    }

    public LinkableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LinkableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    // Returns the text from start up to the next occurrence of token (delimiters other than a space are
    // kept on both sides) and the index right after it.
    private Pair<String, Integer> nextToken(int start, String token, String s) {
        // With no further delimiter, the token runs to the end of the string.
        int idx = s.indexOf(token, start);
        if(-1 == idx) {
            idx = s.length();
        }
        // For a non-space delimiter, start is taken to sit just past an opening copy of it, so the
        // substring is widened by its length on both sides. Example: in "_l_my song_l_ x", start 3
        // finds idx 10, giving "_l_my song_l_" and next index 13.
        int prominentTokenIdx = 0;
        if (!token.equals(" ")){
           prominentTokenIdx = token.length();
        }
        String result = s.substring(start - prominentTokenIdx, idx + prominentTokenIdx);
        return new Pair<>(result, idx + prominentTokenIdx);
    }

    @Override
    public boolean onPreDraw() {
        // Without a template any earlier text is cleared and nothing is built.
        if (templateRes == 0) {
            if (getText().length() > 0) {
                setText("");
            }
            return super.onPreDraw();
        }
        // Rebuild the text, listing one name less on each pass, until it fits the max lines (at most 20 passes).
        int retryFactor = 0;
        while(!layoutDone) {
            // Each pass starts from an empty builder, so text from a pass that didn't fit is
            // discarded.
            content = new SpannableStringBuilder();
            String source = getResources().getString(this.templateRes);
            Pair<String, Integer> nextToken;
            String token;
            int p = 0, q = 0;
            while(p < source.length()) {
                // Splits on single spaces; a space is added back between tokens further down.
                nextToken = nextToken(p, " ", source);
                token = nextToken.first;
                String tokenTypeId = tagOf(token);
                // A _l_ token that doesn't end with _l_ has link text running past a space, so it
                // is read again up to the closing _l_, keeping both markers.
                if(!(tokenTypeId.equals("_no_tag_found")) && !(token.endsWith(tokenTypeId))){
                    nextToken = nextToken(p + tokenTypeId.length(), tokenTypeId, source);
                    token = nextToken.first;
                }

                if(token.startsWith("_l_")) {
                    // Strips the three-character markers at both ends, so "_l_my song_l_" gives
                    // "my song". When no argument is left, it is shown as plain text.
                    String displayText = token.substring(3, token.length() - 3);
                    if(arguments != null && q < arguments.size()){
                        appendLink(displayText, arguments.get(q).getValue());
                        q++;
                    }
                    else {
                        appendText(displayText);
                    }
                } else if(token.equals("_COUNT_")) {
                    if(count > 1){
                        appendText(String.valueOf(count));
                    }
                } else if(token.startsWith("_u_")) {
                    String displayText = token.substring(3, token.length() - 3);
                    // The _u_ form links to the application's current username, which is read at
                    // tap time.
                    appendSelfLink(displayText);
                } else if(token.equals("_OWNER_")){
                    if((ownerList == null) && (owner != null)){
                        // A single owner gets the possessive form, or "your" when the owner is the
                        // viewer; a set owner list takes precedence.
                        String viaText = possessive(owner.getDisplayName());
                        appendPairLink(yourOrName(owner.getUsername(), viaText), owner.getUsername());
                    }else if(ownerList != null){
                        appendNames(ownerList, retryFactor);
                    }
                } else if(token.equals("_USER_")){
                    if((userList == null) && (user != null)){
                        String viaText = user.getDisplayName();
                        appendPairLink(youOrName(user.getUsername(), viaText), user.getUsername());
                    }else if(userList != null){
                        appendNames(userList, retryFactor);
                    }
                } else if(token.startsWith("_ARTIST_")){
                    // Any token starting with _ARTIST_ is replaced as a whole, and only when both
                    // name and id are non-empty; otherwise it adds nothing.
                    if(!TextUtils.isEmpty(artistName) && !TextUtils.isEmpty(artistId)){
                        appendPairLink(youOrName(artistId, artistName), artistId);
                    }
                } else {
                    appendText(token);
                }

                // Skips one character after the token, which is the separating space when the
                // template has one.
                p = nextToken.second + 1;

                if(p < source.length()) {
                    appendText(" ");
                }
            }
            appendTimeAgo(timeStamp);
            setText(content);

            // The text fits when it has at most max lines, or when the last visible line already
            // ends where the text ends. Otherwise layoutDone stays false and the loop runs again.
            if (getLineCount() > getMaxLines()) {
                layoutDone = getLayout().getLineEnd(getMaxLines() - 1) >= getLayout().getLineEnd(getLineCount() - 1);
            } else {
                layoutDone = true;
            }
            retryFactor ++;
            // Caps the loop at 20 passes so text that never fits still ends.
            if(retryFactor>=20){
                layoutDone = true;
            }
        }

        return super.onPreDraw();
    }

    /**
     * Only _l_ tokens can span several words; every other token is one space-separated word.
     */
    private String tagOf(String s){
        return (s.startsWith("_l_")) ? "_l_" : "_no_tag_found";
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Builds the text here if onPreDraw has not finished it.
        if(!layoutDone) {
            onPreDraw();
        }
    }

    /**
     * Must be called before the view shows new content, because the text is built only while
     * layoutDone is false. Owner and artist keep their values.
     */
    public void reset() {
        items.clear();
        content = new SpannableStringBuilder();
        arguments.clear();
        userList = null;
        ownerList = null;
        timeStamp = null;
        user = null;
        count = 0;
        templateRes = 0;
        layoutDone = false;
    }

    public void setTemplate(int template) {
        this.templateRes = template;
        invalidate();
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setMyUsername(String myUsername){
        this.myUsername = myUsername;
    }

    public void setLinkableTextViewListener (TextLinkListener listener) {
        this.listener = listener;
    }

    public void setUser(User user){
        this.user = user;
    }

    public void setUserList(String title, List<User> userList, UsersListFragment.ListType listener){
        // A null list is ignored, leaving any earlier list in place until reset.
        if((userList != null)) {
            this.userList = new UserList(userList, listener, title);
        }
    }

    public void setOwner(User user){
        this.owner = user;
    }

    public void setArtist(String name, String id){
        artistName = name;
        artistId = id;
    }

    public void setOwnerList(String title, List<User> ownerList, UsersListFragment.ListType listener){
        if((ownerList != null)) {
            this.ownerList = new UserList(ownerList, listener, title);
        }
    }

    public void addArgument(String name, Object item){
        // Null names or items are skipped, which moves later arguments to earlier _l_ tokens.
        if(item != null && name != null) {
            arguments.add(new LinkArgument(name, item));
        }
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    private void initView(){
        content = new SpannableStringBuilder();
        myUsername = "";
        items = new ArrayList<>();
        arguments = new ArrayList<>();
        // The time-ago format is read once here and is filled in by appendTimeAgo.
        timeAgoFormat = getResources().getString(R.string.activity_time_ago);
        // LinkMovementMethod makes the ClickableSpans react to taps. The transparent highlight
        // keeps a tapped link from showing a colored background.
        setMovementMethod(LinkMovementMethod.getInstance());
        setHighlightColor(Color.TRANSPARENT);
    }

    /**
     * Picks the possessive by ISO 639-2 language code. Hebrew leaves the name as is and Swedish
     * adds "s". Other languages add "'" after a final s and "'s" otherwise, so "James" gives
     * "James'" and "Anna" gives "Anna's".
     */
    private String possessive(String item){
        String langCode = getResources().getConfiguration().locale.getISO3Language();
        String possessiveItem = item;
        if(!langCode.equals("heb")){
            if(langCode.equals("swe")){
                possessiveItem += "s";
            }else{
                possessiveItem += (item.endsWith("s")) ? "'" : "'s";
            }
        }

        return possessiveItem;
    }

    /**
     * Names size minus retryFactor users and counts the rest in an "others" link. With A, B, C and
     * D, retryFactor 0 gives "A, B, C and D", 1 gives "A, B, C and 1 other", and 4 gives "4
     * others".
     */
    private void appendNames(UserList users, int retryFactor){
        int linksSet = 0;
        if(users.getUsers().size() > retryFactor){
            for(int i=0; i< (users.getUsers().size() - retryFactor); i++){
                // "and" precedes only the very last user, which is reached only when no names are
                // dropped.
                if(i == (users.getUsers().size() - 1) && linksSet > 0){
                    appendText(" " + getResources().getString(R.string.and) + " ");
                }else if(linksSet > 0){
                    appendText(", ");
                }

                appendPairLink(youOrName(users.getUsers().get(i).getUsername(), users.getUsers().get(i).getDisplayName()), users.getUsers().get(i).getUsername());
                linksSet++;
            }
        }

        if(linksSet < users.getUsers().size()){
            if(linksSet > 0){
                appendText(" " + getResources().getString(R.string.and) + " ");
            }
            appendOthers(users.getUsers().size() - linksSet, users);
        }
    }

    private void appendOthers(final int count, final UserList userList){
        if(count > 0) {
            // Picks the singular or plural resource, and formats in the number of users not named.
            int resId = (1 == count) ? R.string.x_other : R.string.x_others;
            SpannableString ss = new SpannableString(String.format(getResources().getString(resId), count));
            ClickableSpan clickable = new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setFakeBoldText(true);
                    ds.setColor(Color.BLACK);
                }

                @Override
                public void onClick(View widget) {
                    // The outer listener is read at tap time, here and in the other spans, so a
                    // listener set after the build still receives taps.
                    if (listener != null)
                        listener.onUserListClick(userList.getTitle(), userList.getListener());
                }
            };
            ss.setSpan(clickable, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            content.append(ss);
        }
    }

    private void appendLink(final String text, final Object argument) {
        SpannableString ss = new SpannableString(text);

        ClickableSpan clickable = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setFakeBoldText(true);
                ds.setColor(Color.BLACK);
            }

            @Override
            public void onClick(View widget) {
                if(listener != null)
                    listener.onItemClick(argument);
            }
        };

        ss.setSpan(clickable, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        content.append(ss);
    }

    private String youOrName(String userId, String displayText) {
        // Matches only the exact username given to setMyUsername.
        if(userId.equals(myUsername)) {
            return getResources().getString(R.string.you);
        }
        return displayText;
    }

    private String yourOrName(String userId, String displayText) {
        if(userId.equals(myUsername)) {
            return getResources().getString(R.string.your);
        }
        return displayText;
    }

    private void appendTimeAgo(String timeStamp) {
        if(!TextUtils.isEmpty(timeStamp)) {
            // The suffix is shown at 70% size in the stream gray color, after a space.
            SpannableString ss = new SpannableString(String.format(timeAgoFormat, DimensionUtils.getTimeAgo(timeStamp)));
            ss.setSpan(new RelativeSizeSpan(0.7f), 0, ss.length(), 0);
            ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.stream_gray)), 0, ss.length(), 0);
            content.append(" ");
            content.append(ss);
        }
    }

    private void appendPairLink(final String text, final String value) {
        SpannableString ss = new SpannableString(text);

        ClickableSpan clickable = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setFakeBoldText(true);
                ds.setColor(Color.BLACK);
            }

            @Override
            public void onClick(View widget) {
                if(listener != null)
                    listener.onTextClick(text, value);
            }
        };

        ss.setSpan(clickable, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        content.append(ss);
    }

    private void appendSelfLink(final String text) {
        SpannableString ss = new SpannableString(text);

        ClickableSpan clickable = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setFakeBoldText(true);
                ds.setColor(Color.BLACK);
            }

            @Override
            public void onClick(View widget) {
                if(listener != null)
                    listener.onTextClick(text, CraveApplication.getInstance().getUsername());
            }
        };

        ss.setSpan(clickable, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        content.append(ss);
    }

    private void appendText(String text) {
        content.append(text);
    }

    /**
     * onTextClick receives single names and _u_ links, with the shown text and a username.
     * onItemClick receives an _l_ argument, and onUserListClick receives an "others" link's title
     * and list type.
     */
    public interface TextLinkListener {
        void onTextClick(String text, String key);

        void onItemClick(Object item);

        void onUserListClick(String title, UsersListFragment.ListType type);
    }
}
