/*
 * Maps Android layout resource ids and root-view tags to the data-binding object that wraps each
 * inflated layout. A static table turns each of forty R.layout ids into a small local number.
 * getDataBinder switches on that number, checks the root view's tag against the one string
 * expected for that layout, and constructs the matching binding class. getLayoutId goes the other
 * way, from tag string to R.layout id, through a map that is built on first use. The layout table,
 * the switch cases and the tag map must be kept in step with one another.
 */
package site.obteno.ui;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.binding.MessageThreadBinding;
import app.binding.BannerBinding;
import app.binding.CardHeaderBinding;
import app.binding.CardItemBindingImpl;
import app.binding.CardListPageBinding;
import app.binding.ChatBubbleBinding;
import app.binding.ComposeBinding;
import app.binding.EditFormBindingImpl;
import app.binding.ExpandableItemBindingImpl;
import app.binding.FormBinding;
import app.binding.HeaderListBinding;
import app.binding.ImageRowBindingImpl;
import app.binding.ProfileItemBinding;
import app.binding.ItemTitleDividerBindingImpl;
import app.binding.ListBindingImpl;
import app.binding.ListItemBinding;
import app.binding.MailAddressBinding;
import app.binding.InquiryBinding;
import app.binding.MainNavBindingImpl;
import app.binding.TermsBinding;
import app.binding.SystemChatBinding;
import app.binding.MessageItemBinding;
import app.binding.PointListBindingImpl;
import app.binding.PostItemBinding;
import app.binding.BbsDetailBinding;
import app.binding.ProfileAddressBindingImpl;
import app.binding.MyPageBinding;
import app.binding.ProfileBinding;
import app.binding.ProvisionalTermsBindingImpl;
import app.binding.RadioHeaderBindingImpl;
import app.binding.RecyclerBindingImpl;
import app.binding.RecyclerPageBinding;
import app.binding.RegistBinding;
import app.binding.MyProfileBinding;
import app.binding.ChatBindingImpl;
import app.binding.SplashBinding;
import app.binding.ThreeIconListBindingImpl;
import app.binding.MyProfileItemBinding;
import app.binding.TitleContentBindingImpl;
import app.binding.TutorialBinding;

/**
 * Holds no instance state, so every method reads only the static tables and its own arguments, and
 * one instance can serve any number of calls.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Keys are R.layout ids and values are the local numbers 1 to 40 that select a switch case
   * below. Zero is never stored as a value because get returns 0 for a missing key, and callers
   * treat 0 as "not registered". The capacity of 40 matches the entry count, so filling the table
   * needs no growth.
   */
  private static final SparseIntArray layoutIds = new SparseIntArray(40);

  static {
    // Entries may go in any order, since SparseIntArray keeps its keys sorted and finds them by
    // binary search. Each local number must be unique and must match the case that builds that
    // layout's binding. A new layout needs an entry here, a case in the switch and a tag in
    // LayoutTagLookup.
    layoutIds.put(R.layout.activity_main, 1);
    layoutIds.put(R.layout.activity_profile_address, 2);
    layoutIds.put(R.layout.activity_provisional_terms, 3);
    layoutIds.put(R.layout.activity_regist, 4);
    layoutIds.put(R.layout.activity_splash, 5);
    layoutIds.put(R.layout.activity_tutorial, 6);
    layoutIds.put(R.layout.fragment_bbs_detail, 7);
    layoutIds.put(R.layout.fragment_bbs_list, 8);
    layoutIds.put(R.layout.fragment_bbs_post, 9);
    layoutIds.put(R.layout.fragment_bbs_setting, 10);
    layoutIds.put(R.layout.fragment_billing, 11);
    layoutIds.put(R.layout.fragment_chat, 12);
    layoutIds.put(R.layout.fragment_favorite, 13);
    layoutIds.put(R.layout.fragment_help, 14);
    layoutIds.put(R.layout.fragment_help_list, 15);
    layoutIds.put(R.layout.fragment_inquiry, 16);
    layoutIds.put(R.layout.fragment_mail_address, 17);
    layoutIds.put(R.layout.fragment_message_thread, 18);
    layoutIds.put(R.layout.fragment_my_page, 19);
    layoutIds.put(R.layout.fragment_my_profile, 20);
    layoutIds.put(R.layout.fragment_profile, 21);
    layoutIds.put(R.layout.fragment_registration_succeed, 22);
    layoutIds.put(R.layout.fragment_search_list, 23);
    layoutIds.put(R.layout.fragment_search_setting, 24);
    layoutIds.put(R.layout.fragment_secession, 25);
    layoutIds.put(R.layout.fragment_setting, 26);
    layoutIds.put(R.layout.fragment_show_image, 27);
    layoutIds.put(R.layout.fragment_succeed, 28);
    layoutIds.put(R.layout.fragment_system_chat, 29);
    layoutIds.put(R.layout.fragment_terms, 30);
    layoutIds.put(R.layout.view_bbs_list, 31);
    layoutIds.put(R.layout.view_bbs_setting, 32);
    layoutIds.put(R.layout.view_billing, 33);
    layoutIds.put(R.layout.view_chat, 34);
    layoutIds.put(R.layout.view_message_thread, 35);
    layoutIds.put(R.layout.view_my_profile_item, 36);
    layoutIds.put(R.layout.view_profile_item, 37);
    layoutIds.put(R.layout.view_search_list, 38);
    layoutIds.put(R.layout.view_search_setting, 39);
    layoutIds.put(R.layout.view_setting, 40);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // The list is sized for its single entry. Each mapper returned here is added to the mappers
    // the data binding framework consults, so the base adapters mapper is used alongside this one.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Takes the root view of an inflated layout and its R.layout id. Returns that view's binding, or
   * null when the layout id is not in layoutIds. Throws when the id is known but the view's tag is
   * missing or does not match.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // SparseIntArray.get returns 0 for a key it does not hold, so any layout id not registered in
    // the static block yields 0 here. For example, R.layout.fragment_chat yields 12 and leads to
    // the case that builds ChatBindingImpl.
    int localizedLayoutId = layoutIds.get(layoutId);
    // Only registered layouts reach the tag check, so an unknown layout id returns null even for a
    // view with no tag.
    if(localizedLayoutId > 0) {
      // The tag must read layout/<name>_0 for the layout that layoutId names. The comparison keeps
      // a view from being wrapped in the binding of a different layout than the one the caller
      // claims.
      final Object tag = view.getTag();
      // A view without a tag cannot match any case. It fails here with a plain RuntimeException,
      // which is distinct from the IllegalArgumentException that a wrong tag gets.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Every case follows one pattern. equals is called on the constant string, so a tag that is
      // not a String simply fails to match. A match constructs the binding from the given
      // component and view; anything else throws with the received tag in the message. No case
      // falls through, so each ends in a return or a throw, and only the _0 tag is accepted for
      // each layout.
      switch(localizedLayoutId) {
        case  1: {
          // Example: R.layout.activity_main maps to 1, and a root tagged "layout/activity_main_0"
          // yields a MainNavBindingImpl. A tag such as "layout/activity_main_1" skips the return
          // and reaches the exception below.
          if ("layout/activity_main_0".equals(tag)) {
            return new MainNavBindingImpl(component, view);
          }
          // The message names the expected layout and echoes the tag actually found, which shows
          // which layout the view really came from.
          throw new IllegalArgumentException("The tag for activity_main is invalid. Received: " + tag);
        }
        case  2: {
          if ("layout/activity_profile_address_0".equals(tag)) {
            return new ProfileAddressBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_profile_address is invalid. Received: " + tag);
        }
        case  3: {
          if ("layout/activity_provisional_terms_0".equals(tag)) {
            return new ProvisionalTermsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_provisional_terms is invalid. Received: " + tag);
        }
        case  4: {
          if ("layout/activity_regist_0".equals(tag)) {
            // Unlike case 1, this case constructs RegistBinding itself rather than a class ending
            // in Impl. Whatever type a case names must extend ViewDataBinding and offer a
            // constructor taking a DataBindingComponent and a View, or this return does not
            // compile.
            return new RegistBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_regist is invalid. Received: " + tag);
        }
        case  5: {
          if ("layout/activity_splash_0".equals(tag)) {
            return new SplashBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_splash is invalid. Received: " + tag);
        }
        case  6: {
          if ("layout/activity_tutorial_0".equals(tag)) {
            return new TutorialBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_tutorial is invalid. Received: " + tag);
        }
        case  7: {
          if ("layout/fragment_bbs_detail_0".equals(tag)) {
            return new BbsDetailBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_bbs_detail is invalid. Received: " + tag);
        }
        case  8: {
          if ("layout/fragment_bbs_list_0".equals(tag)) {
            return new HeaderListBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_bbs_list is invalid. Received: " + tag);
        }
        case  9: {
          if ("layout/fragment_bbs_post_0".equals(tag)) {
            return new ComposeBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_bbs_post is invalid. Received: " + tag);
        }
        case  10: {
          if ("layout/fragment_bbs_setting_0".equals(tag)) {
            return new CardHeaderBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_bbs_setting is invalid. Received: " + tag);
        }
        case  11: {
          if ("layout/fragment_billing_0".equals(tag)) {
            return new PointListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_billing is invalid. Received: " + tag);
        }
        // The binding class is chosen by this switch, not by naming. Here fragment_chat pairs with
        // ChatBindingImpl, so renaming a layout or a binding class means updating its case by
        // hand.
        case  12: {
          if ("layout/fragment_chat_0".equals(tag)) {
            return new ChatBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_chat is invalid. Received: " + tag);
        }
        case  13: {
          if ("layout/fragment_favorite_0".equals(tag)) {
            return new ListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_favorite is invalid. Received: " + tag);
        }
        case  14: {
          if ("layout/fragment_help_0".equals(tag)) {
            return new TitleContentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_help is invalid. Received: " + tag);
        }
        case  15: {
          if ("layout/fragment_help_list_0".equals(tag)) {
            return new RecyclerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_help_list is invalid. Received: " + tag);
        }
        case  16: {
          if ("layout/fragment_inquiry_0".equals(tag)) {
            return new InquiryBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_inquiry is invalid. Received: " + tag);
        }
        case  17: {
          if ("layout/fragment_mail_address_0".equals(tag)) {
            return new MailAddressBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_mail_address is invalid. Received: " + tag);
        }
        case  18: {
          if ("layout/fragment_message_thread_0".equals(tag)) {
            return new MessageThreadBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_message_thread is invalid. Received: " + tag);
        }
        case  19: {
          if ("layout/fragment_my_page_0".equals(tag)) {
            return new MyPageBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_my_page is invalid. Received: " + tag);
        }
        case  20: {
          if ("layout/fragment_my_profile_0".equals(tag)) {
            return new MyProfileBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_my_profile is invalid. Received: " + tag);
        }
        case  21: {
          if ("layout/fragment_profile_0".equals(tag)) {
            return new ProfileBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_profile is invalid. Received: " + tag);
        }
        case  22: {
          if ("layout/fragment_registration_succeed_0".equals(tag)) {
            return new FormBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_registration_succeed is invalid. Received: " + tag);
        }
        case  23: {
          if ("layout/fragment_search_list_0".equals(tag)) {
            return new RecyclerPageBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_search_list is invalid. Received: " + tag);
        }
        case  24: {
          if ("layout/fragment_search_setting_0".equals(tag)) {
            return new CardListPageBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_search_setting is invalid. Received: " + tag);
        }
        case  25: {
          if ("layout/fragment_secession_0".equals(tag)) {
            return new RadioHeaderBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_secession is invalid. Received: " + tag);
        }
        case  26: {
          if ("layout/fragment_setting_0".equals(tag)) {
            return new ThreeIconListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_setting is invalid. Received: " + tag);
        }
        case  27: {
          if ("layout/fragment_show_image_0".equals(tag)) {
            return new ImageRowBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_show_image is invalid. Received: " + tag);
        }
        case  28: {
          if ("layout/fragment_succeed_0".equals(tag)) {
            return new EditFormBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_succeed is invalid. Received: " + tag);
        }
        case  29: {
          if ("layout/fragment_system_chat_0".equals(tag)) {
            return new SystemChatBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_system_chat is invalid. Received: " + tag);
        }
        case  30: {
          if ("layout/fragment_terms_0".equals(tag)) {
            return new TermsBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_terms is invalid. Received: " + tag);
        }
        // Cases 31 to 40 cover the layouts whose names start with view_. They are resolved exactly
        // like the activity_ and fragment_ layouts above, so a binding is built only from a root
        // tagged with its own layout name.
        case  31: {
          if ("layout/view_bbs_list_0".equals(tag)) {
            return new PostItemBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for view_bbs_list is invalid. Received: " + tag);
        }
        case  32: {
          if ("layout/view_bbs_setting_0".equals(tag)) {
            return new ListItemBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for view_bbs_setting is invalid. Received: " + tag);
        }
        case  33: {
          if ("layout/view_billing_0".equals(tag)) {
            return new BannerBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for view_billing is invalid. Received: " + tag);
        }
        case  34: {
          if ("layout/view_chat_0".equals(tag)) {
            return new ChatBubbleBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for view_chat is invalid. Received: " + tag);
        }
        case  35: {
          if ("layout/view_message_thread_0".equals(tag)) {
            return new MessageItemBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for view_message_thread is invalid. Received: " + tag);
        }
        case  36: {
          if ("layout/view_my_profile_item_0".equals(tag)) {
            return new MyProfileItemBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for view_my_profile_item is invalid. Received: " + tag);
        }
        case  37: {
          if ("layout/view_profile_item_0".equals(tag)) {
            return new ProfileItemBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for view_profile_item is invalid. Received: " + tag);
        }
        case  38: {
          if ("layout/view_search_list_0".equals(tag)) {
            return new CardItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_search_list is invalid. Received: " + tag);
        }
        case  39: {
          if ("layout/view_search_setting_0".equals(tag)) {
            return new ItemTitleDividerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_search_setting is invalid. Received: " + tag);
        }
        // 40 is the highest local number in use, so a new layout would take 41 in layoutIds and a
        // matching case here.
        case  40: {
          if ("layout/view_setting_0".equals(tag)) {
            return new ExpandableItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_setting is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when layoutIds has no entry for layoutId, because every local number from 1 to
    // 40 has a case that returns or throws. Null tells the caller this mapper has no binding for
    // the layout.
    return null;
  }

  /**
   * Overload for a layout given as several root views rather than one. No registered layout is
   * built here: apart from the tag check, it returns null for every input.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before views[0] is read, which would otherwise throw.
    if(views == null || views.length == 0) {
      return null;
    }
    // Same lookup as the single-view overload, giving 0 for an unregistered id and skipping the
    // tag check.
    int localizedLayoutId = layoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is read. A registered layout whose first view has no tag still
      // fails fast here, as it does in the single-view overload.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    // The method ends here with null whether or not the tag check ran.
    return null;
  }

  /**
   * Reverses the lookup above, turning a root-view tag into its R.layout id and returning 0 when
   * the tag is null or not listed. For example, "layout/fragment_chat_0" gives
   * R.layout.fragment_chat, while "layout/fragment_chat_1" gives 0.
   */
  @Override
  public int getLayoutId(String tag) {
    // Returning early on null gives the same 0 the map lookup would give, without loading
    // LayoutTagLookup.
    if (tag == null) {
      return 0;
    }
    // Reading tagToLayoutId is the first use of LayoutTagLookup and runs its static block to fill
    // the map. A mapper that only ever binds views never builds the map at all.
    Integer tmpVal = LayoutTagLookup.tagToLayoutId.get(tag);
    // get returns null for a missing tag, and unboxing that null would throw a
    // NullPointerException, so it is replaced by 0.
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Names of the variable ids that the bindings pass to notifyPropertyChanged and setVariable:
   * 1 is every layout's activity and 2 its screen (named viewModel, presenter, page or model
   * by its setter).
   */
  private static final String[] brKeys = {"_all", "activity", "model"};

  /**
   * Indexes brKeys to turn a binding variable id into its name: 0 gives "_all" and 2 gives
   * "model". -1 and 3 give null because the bounds check rejects them before the array is read.
   */
  @Override
  public String convertBrIdToString(int localId) {
    return localId >= 0 && localId < brKeys.length ? brKeys[localId] : null;
  }

  /**
   * A static nested class is initialised only when its field is first accessed, so the tag map is
   * built lazily and exactly once. Class initialisation makes the filled map visible to every
   * thread that reads it.
   */
  private static class LayoutTagLookup {
    /**
     * Keys are the exact tag strings that the switch in getDataBinder compares against, and values
     * are the R.layout ids that layoutIds uses as keys. A requested capacity of 40 becomes a
     * 64-bucket table whose resize threshold at the default 0.75 load factor is 48, so the 40
     * entries fit without rehashing.
     */
    static final HashMap<String, Integer> tagToLayoutId = new HashMap<String, Integer>(40);

    static {
      // Each tag here must equal the string the matching case in getDataBinder accepts. If the two
      // drift apart, getLayoutId returns an id whose views getDataBinder then rejects.
      tagToLayoutId.put("layout/activity_main_0", R.layout.activity_main);
      tagToLayoutId.put("layout/activity_profile_address_0", R.layout.activity_profile_address);
      tagToLayoutId.put("layout/activity_provisional_terms_0", R.layout.activity_provisional_terms);
      tagToLayoutId.put("layout/activity_regist_0", R.layout.activity_regist);
      tagToLayoutId.put("layout/activity_splash_0", R.layout.activity_splash);
      tagToLayoutId.put("layout/activity_tutorial_0", R.layout.activity_tutorial);
      tagToLayoutId.put("layout/fragment_bbs_detail_0", R.layout.fragment_bbs_detail);
      tagToLayoutId.put("layout/fragment_bbs_list_0", R.layout.fragment_bbs_list);
      tagToLayoutId.put("layout/fragment_bbs_post_0", R.layout.fragment_bbs_post);
      tagToLayoutId.put("layout/fragment_bbs_setting_0", R.layout.fragment_bbs_setting);
      tagToLayoutId.put("layout/fragment_billing_0", R.layout.fragment_billing);
      tagToLayoutId.put("layout/fragment_chat_0", R.layout.fragment_chat);
      tagToLayoutId.put("layout/fragment_favorite_0", R.layout.fragment_favorite);
      tagToLayoutId.put("layout/fragment_help_0", R.layout.fragment_help);
      tagToLayoutId.put("layout/fragment_help_list_0", R.layout.fragment_help_list);
      tagToLayoutId.put("layout/fragment_inquiry_0", R.layout.fragment_inquiry);
      tagToLayoutId.put("layout/fragment_mail_address_0", R.layout.fragment_mail_address);
      tagToLayoutId.put("layout/fragment_message_thread_0", R.layout.fragment_message_thread);
      tagToLayoutId.put("layout/fragment_my_page_0", R.layout.fragment_my_page);
      tagToLayoutId.put("layout/fragment_my_profile_0", R.layout.fragment_my_profile);
      tagToLayoutId.put("layout/fragment_profile_0", R.layout.fragment_profile);
      tagToLayoutId.put("layout/fragment_registration_succeed_0", R.layout.fragment_registration_succeed);
      tagToLayoutId.put("layout/fragment_search_list_0", R.layout.fragment_search_list);
      tagToLayoutId.put("layout/fragment_search_setting_0", R.layout.fragment_search_setting);
      tagToLayoutId.put("layout/fragment_secession_0", R.layout.fragment_secession);
      tagToLayoutId.put("layout/fragment_setting_0", R.layout.fragment_setting);
      tagToLayoutId.put("layout/fragment_show_image_0", R.layout.fragment_show_image);
      tagToLayoutId.put("layout/fragment_succeed_0", R.layout.fragment_succeed);
      tagToLayoutId.put("layout/fragment_system_chat_0", R.layout.fragment_system_chat);
      tagToLayoutId.put("layout/fragment_terms_0", R.layout.fragment_terms);
      tagToLayoutId.put("layout/view_bbs_list_0", R.layout.view_bbs_list);
      tagToLayoutId.put("layout/view_bbs_setting_0", R.layout.view_bbs_setting);
      tagToLayoutId.put("layout/view_billing_0", R.layout.view_billing);
      tagToLayoutId.put("layout/view_chat_0", R.layout.view_chat);
      tagToLayoutId.put("layout/view_message_thread_0", R.layout.view_message_thread);
      tagToLayoutId.put("layout/view_my_profile_item_0", R.layout.view_my_profile_item);
      tagToLayoutId.put("layout/view_profile_item_0", R.layout.view_profile_item);
      tagToLayoutId.put("layout/view_search_list_0", R.layout.view_search_list);
      tagToLayoutId.put("layout/view_search_setting_0", R.layout.view_search_setting);
      // This is the fortieth entry, matching the last layoutIds entry. Nothing in this class
      // writes to the map after this block.
      tagToLayoutId.put("layout/view_setting_0", R.layout.view_setting);
    }
  }
}
