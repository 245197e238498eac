/*
 * Draws an Unravel/Attune button pair on a screen that is only reached through reflection, and
 * turns left clicks on the Unravel button into numeric ids. Every access to the screen, its
 * handler, theme, text renderer and drawing context goes through RunicUnravelRuntime.invoke or
 * accessField. draw and buttonId both compute the same strip at left+104, top+147. Both give up
 * when the handler reports transmutation mode. Errors are caught and printed to stderr.
 */
package dev.syvinor.unravel;

/**
 * Reflection client bridge for the Attunement UI, drawing the Unravel and Attune buttons
 * and routing clicks on the Unravel button.
 */
public final class RunicUnravelClient{private RunicUnravelClient(){}

private static int asInt(Object value,int fallback){
return value instanceof Number n?n.intValue():fallback;
}

private static int rgb(Object theme,String key,int fallback){
// The alpha byte is forced to opaque, and a failed or non-numeric theme lookup uses the fallback,
// e.g. 0x292c30 becomes 0xff292c30.
try{return 0xff000000|asInt(RunicUnravelRuntime.invoke(theme,key),fallback);}
catch(Throwable ignored){return 0xff000000|fallback;}
}

private static boolean inside(double mx,double my,int x,int y,int w,int h){
// The left and top edges count as inside; the right and bottom edges do not.
return mx>=x&&mx<x+w&&my>=y&&my<y+h;
}

private static Object handler(Object screen){
return RunicUnravelRuntime.accessField(screen,"field_2797");
}

private static Object selected(Object screen){
return RunicUnravelRuntime.accessField(screen,"selectedEnchantment");
}

private static int left(Object screen){
return asInt(RunicUnravelRuntime.accessField(screen,"field_2776"),0);
}

private static int top(Object screen){
return asInt(RunicUnravelRuntime.accessField(screen,"field_2800"),0);
}

private static boolean isAttunement(Object screen){
// A null or non-Boolean result counts as attunement mode, so only an explicit TRUE hides the
// overlay.
return !Boolean.TRUE.equals(RunicUnravelRuntime.invoke(handler(screen),"isTransmutationMode"));
}

private static boolean allowedAttune(Object screen){
Object eligibility=RunicUnravelRuntime.invoke(screen,"eligibility");
return Boolean.TRUE.equals(RunicUnravelRuntime.invoke(eligibility,"allowed"));
}

private static boolean allowedUnravel(Object screen){
Object enchantment=selected(screen);
if(enchantment==null||handler(screen)==null)return false;
try{
Object equipment=RunicUnravelRuntime.invoke(handler(screen),"getEquipmentStack");
if(equipment==null||Boolean.TRUE.equals(RunicUnravelRuntime.invoke(equipment,"method_7960")))return false;
int idx=asInt(RunicUnravelRuntime.invoke(handler(screen),"indexOf",enchantment),-1);
// Only indices 0 to 999 pass, the same range buttonId accepts before adding BUTTON_BASE.
return idx>=0&&idx<1000;
}catch(Throwable ignored){return false;}
}

private static int xpCost(Object screen){
try{
return asInt(RunicUnravelRuntime.invoke(screen,"currentAttunementExperienceCost"),0);
}catch(Throwable ignored){return 0;}
}

private static void fill(Object ctx,int x1,int y1,int x2,int y2,int c){
RunicUnravelRuntime.invoke(ctx,"method_25294",x1,y1,x2,y2,c);
}

private static void frame(Object ctx,int x,int y,int w,int h,int c){
RunicUnravelRuntime.invoke(ctx,"method_49601",x,y,w,h,c);
}

private static void text(Object ctx,Object tr,String s,int x,int y,int c,int w){
// If measurement yields no number, the width is estimated at 6 pixels per character. The text is
// then centered in w, e.g. a width of 30 in 48 starts at x+9.
int width=asInt(RunicUnravelRuntime.invoke(tr,"method_1727",s),s.length()*6);
RunicUnravelRuntime.invoke(ctx,"method_51433",tr,s,x+(w-width)/2,y,c,false);
}

private static void button(Object ctx,Object tr,Object theme,int x,int y,int w,boolean enabled,
boolean hover,String main,String sub){
int fill=rgb(theme,enabled?(hover?"buttonHover":"button"):"buttonDisabled",0x292c30);
int ac=rgb(theme,enabled?(hover?"accentBright":"accent"):"border",0x59616a);
int fg=rgb(theme,enabled?"title":"muted",0x7f8587);
fill(ctx,x,y,x+w,y+23,fill);frame(ctx,x,y,w,23,ac);
text(ctx,tr,main,x,y+2,fg,w);
if(sub!=null&&!sub.isBlank())text(ctx,tr,sub,x,y+13,fg,w);
}

public static void draw(Object screen,Object ctx,int mx,int my){
try{
if(!isAttunement(screen))return;
// These offsets must match buttonId, or the drawn buttons and click areas will drift apart.
int x=left(screen)+104,y=top(screen)+147;
Object theme=RunicUnravelRuntime.accessField(screen,"theme");
Object tr=RunicUnravelRuntime.accessField(screen,"field_22793");
if(theme==null||tr==null)return;

// Backdrop behind both buttons.
fill(ctx,x,y,x+100,y+23,rgb(theme,"panel",0x24292f));

boolean canRemove=allowedUnravel(screen),canAttune=allowedAttune(screen);
int cost=xpCost(screen);
// Costs of 10000 or more drop the number: 12000 shows as XP, while 250 shows as 250 XP.
String price=cost>9999?"XP":cost+" XP";
button(ctx,tr,theme,x,y,48,canRemove,inside(mx,my,x,y,48,23),"UNRAVEL","REFUND");
button(ctx,tr,theme,x+52,y,48,canAttune,inside(mx,my,x+52,y,48,23),"ATTUNE",price);
}catch(Throwable error){System.err.println("[Runic Unravel] GUI overlay: "+error);}
}

public static int buttonId(Object screen,double mx,double my,int button){
if(button!=0)return -1;
try{
if(!isAttunement(screen))return -1;
int x=left(screen)+104,y=top(screen)+147;
// The hit strip is 50 wide, covering the 48-pixel Unravel button plus two gap columns; clicks on
// Attune return -1 here.
if(!inside(mx,my,x,y,50,23))return -1;
// Clicks in the gap columns x+48 and x+49 land inside the strip but produce -2 instead of an id.
if(mx>=x+48)return -2;
Object enchantment=selected(screen);
if(enchantment==null)return -2;
int idx=asInt(RunicUnravelRuntime.invoke(handler(screen),"indexOf",enchantment),-1);
// For example, index 3 yields BUTTON_BASE+3; an index outside 0 to 999 yields -2.
return idx>=0&&idx<1000?RunicUnravelRuntime.BUTTON_BASE+idx:-2;
}catch(Throwable error){
System.err.println("[Runic Unravel] GUI button routing failed: "+error);
// A reflection failure inside the strip area reports -2, not -1.
return -2;
}
}
}
