/*
 * Keeps a shared set of selected drawable elements with level-based undo. Each user selection call
 * opens a new level, and each element's SelectionState records its flag, the level it first
 * entered, and a bitmap of levels where it changed. Undo flips every element whose bit is set for
 * the current level, then steps the level down. A later user selection first trims records above
 * the current level. Queries read state at currentLevel, while pendingIds holds raw ids that count
 * as selected and are deleted by id.
 */
package app.cad.tools;

import app.cad.entity.BoundedEntity;
import app.cad.entity.DrawableElement;
import app.cad.entity.PointEntity;
import app.event.SimpleEventPoster;
import com.melvilor.project.data.CadDataManager;
import com.melvilor.project.data.ProjectDatabase;
import com.melvilor.project.data.StakeoutPointManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class SelectionHistory
{
    // ==========================================
    // 1. 单例模式管理
    // ==========================================
    private static SelectionHistory instance;
    /**
     * Created lazily on first call; all callers share one instance and its levels.
     */
    public static SelectionHistory getInstance() {
        if (instance == null) {
            instance = new SelectionHistory();
        }
        return instance;
    }

    // ==========================================
    // 2. 内部类：SelectionState
    //    作用：记录每个对象的选择状态及各层的历史位图
    // ==========================================
    private class SelectionState {

        private boolean selected = false;  // 当前选中状态
        private int level = -1;            // 首次进入选择集时的层级
        private byte[] bits = {0};         // 历史位图：第 n 位对应 level + n 层是否记录了状态变化（按位存储）

        /**
         * mark - 记录本层状态
         * @param lvl 真实层级
         */
        public void mark(int lvl) {
            // The first mark fixes the entry level, so bit 0 always stands for that level and
            // later offsets are relative to it.
            if (level < 0) {
                level = lvl;
            }

            // 计算该层对应的位索引偏移
            int offset = lvl - level;

            // 如果 offset 超出当前 bits 容量，扩展数组
            if (offset >= bits.length * 8) {
                // Example: entry level 3, mark(13) gives offset 10, which does not fit one byte,
                // so newLen = 10/8 + 1 = 2 and the old byte is copied into the new array.
                int newLen = offset / 8 + 1;   // 所需的新长度
                byte[] nb = new byte[newLen];

                for (int i = 0; i < bits.length; i++) {
                    nb[i] = bits[i];
                }
                for (int i = bits.length; i < newLen; i++) {
                    nb[i] = 0;
                }

                bits = nb;
            }

            // 设置对应位为 1 表示该点记录了该层
            int byteIndex = offset / 8;
            // For offset 10 this sets mask 1 << 2 in byte 1.
            bits[byteIndex] = (byte)(bits[byteIndex] | (1 << (offset % 8)));
        }

        /**
         * toggle - 撤销操作
         * @param start 撤销层级
         */
        public void toggle(int start) {
            // One flip per marked level reverses the change made there; an element that only
            // entered at start goes from selected back to unselected.
            if (start < level) return;  // 该点在 start 层还不存在，无需撤销
            int offset = start - level;
            int byteIndex = offset / 8;
            // Levels past the bitmap were never marked, so there is nothing to revert.
            if (byteIndex >= bits.length) return;

            if ((bits[byteIndex] & (1 << (offset % 8))) != 0) {
                selected = !selected;
            }
        }

        public int getLevel() {
            return this.level;
        }

        public boolean isSelectedAt(int lvl) {
            // The level only gates the entry point; beyond it the live flag is returned, which is
            // correct because undo has already reverted flags down to currentLevel.
            return (level >= 0 && lvl >= level) ? selected : false;
        }

        /**
         * clearFrom - 清除 lvl 层之后的记录
         * @param lvl 保留的最后层级
         * @return 点的最初选择记录层级已大于 lvl 时返回 false
         */
        public boolean clearFrom(int lvl) {
            int offset = lvl - level;
            // 点的最初的选择记录层级 已经大于清除的层级
            if (offset < 0) return false;

            int bi = offset / 8;
            if (bi >= bits.length) return true;

            // 保留 offset 位及之前的位，清除之后所有位
            bits[bi] = (byte)(bits[bi] & (0xFF >> (7 - offset % 8)));
            for (int i = bi + 1; i < bits.length; i++) {
                bits[i] = 0;
            }
            return true;
        }
    }

    // ==========================================
    // 3. 选择集核心管理（一个 Map + 层级）
    // ==========================================

    private int baseLevel = -1;     // 当前轮选择的基准层
    private int currentLevel = -1; // 最后层

    /**
     * Scratch list reused by select; its content is replaced on every call.
     */
    private ArrayList<DrawableElement> selectedList = new ArrayList<>();

    /**
     * Holds a state for every element touched since the last clear, including ones now deselected
     * or undone.
     */
    private HashMap<DrawableElement, SelectionState> stateMap = new HashMap<>();
    private ArrayList<Long> pendingIds = new ArrayList<>();
    public void clear()
    {
        // Resets the map, the pending ids and both levels to -1.
        stateMap = new HashMap<>();
        pendingIds.clear();
        baseLevel = currentLevel = -1;
    }

    /**
     * selectList - 修改选择状态
     *
     * @param item 拣选的列表
     */
    public void selectList(ArrayList<DrawableElement> item){
        selectListInternal(item, false);
    }
    public void select(DrawableElement item)
    {
        select(item, false);
    }

    public void select(DrawableElement item, boolean bSelectBySystem)
    {
        if( item == null){
            return;
        }
        // Because the list holds one item, an element already in the map is toggled rather than
        // forced on.
        selectedList.clear();
        selectedList.add(item);
        selectListInternal(selectedList, bSelectBySystem);
    }

    public void selectListInternal(ArrayList<DrawableElement> item, boolean bSelectBySystem)
    {
        if(item == null || item.size() == 0)
        {
            return;
        }

        // System selections neither trim nor open a level; they join baseLevel as already set, as
        // restoreLevel does before calling in.
        if( !bSelectBySystem) {

            // 新一轮拣选：若之前有撤销，先清除已撤销层级的记录
            if( currentLevel != baseLevel ){
                removeStaleStates(currentLevel);
            }

            // 新层级
            baseLevel = currentLevel + 1;
        }

        // Example: from -1, a first user call uses level 0, a second level 1; after an undo
        // currentLevel is 0, so the next call trims above 0 and reuses level 1.
        for(DrawableElement element: item) {
            if (!containsItem(element)) {
                SelectionState state = new SelectionState();
                state.selected = true; // 标记为选中
                state.mark(baseLevel); // 记录该点在当前层的选择状态
                stateMap.put(element, state);
            } else {
                if (item.size() == 1) {
                    // 单点切换状态
                    SelectionState state = stateMap.get(element);
                    state.mark(baseLevel);
                    state.selected = !state.selected;
                } else {
                    // 批量拣选：仅对未选中的对象进行状态变更
                    SelectionState state = stateMap.get(element);
                    if (!state.selected) { // 只有未选中时才更新
                        state.mark(baseLevel);
                        state.selected = true;
                    }
                    // 已经是选中状态，跳过
                }
            }
        }

        // 更新最大层级
        currentLevel = baseLevel;
    }

    // ==========================================
    // 4. 撤销机制
    // ==========================================

    public void undo() {
        if( !hasSelection() ){
            return;
        }
        // Pending ids are dropped by any undo and are not restored by later ones.
        if( pendingIds.size() > 0 ){
            pendingIds.clear();
        }
        Iterator<Map.Entry<DrawableElement, SelectionState>> iterator = stateMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<DrawableElement, SelectionState> entry = iterator.next();

            SelectionState state = entry.getValue();
            // Reverts only the changes recorded at the level being undone; states entered at that
            // level stay in the map as unselected until trimmed.
            state.toggle(currentLevel);
        }

        // 更新当前层级
        if( currentLevel >= 0 ){
            // Stops at -1, the empty state that hasSelection reports as no selection.
            currentLevel--;
        }
    }

    /**
     * selection - 判断某个对象是否选中
     *
     * @param item 对象
     * @return 返回是否被选中
     */
    public boolean isSelected(DrawableElement item){

        if( stateMap.size() == 0){
            return false;
        }

        SelectionState state = stateMap.get(item);
        if( state != null){
            return state.isSelectedAt(currentLevel);
        }else{
            return false;
        }
    }

    /**
     * hasSelection - 是否含有已选择的对象
     *
     * @return 是否含有已选择的对象
     */
    public boolean hasSelection()
    {
        // Pending ids count as a selection even when no level exists.
        return (currentLevel >= 0 || pendingIds.size() > 0);
    }

    /**
     * removeStaleStates - 清除层级大于 lvl 的所有历史选中记录
     *
     * @param lvl 将大于 lvl 的历史选中记录清空
     */
    private void removeStaleStates(int lvl) {
        Iterator<Map.Entry<DrawableElement, SelectionState>> iterator = stateMap.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<DrawableElement, SelectionState> entry = iterator.next();
            SelectionState state = entry.getValue();
            // 清除 lvl 层之后的记录，若该点首次记录层级大于 lvl 则从 map 中移除
            if (!state.clearFrom(lvl)) {
                // Elements whose entry level lies above lvl are removed entirely, so getCount no
                // longer includes them.
                iterator.remove();
            }
        }
    }

    /**
     * deleteSelected - 删除选中的对象（包含持久化数据和临时数据）
     */
    public void deleteSelected()
    {
        // Progress events bracket the deletion, and postLevel reports the percent of map entries
        // visited.
        SimpleEventPoster.postCount(10);
        int i = 0;
        // Pending ids are deleted through CadDataManager first, independent of the level state.
        for( int j = 0; j < pendingIds.size(); ++j){
            CadDataManager.getInstance().deleteEntityById(pendingIds.get(j));
        }

        Iterator<Map.Entry<DrawableElement, SelectionState>> iterator = stateMap.entrySet().iterator();
        int size = stateMap.entrySet().size();

        while (iterator.hasNext()) {
            Map.Entry<DrawableElement, SelectionState> entry = iterator.next();

            SelectionState state = entry.getValue();

            // Only elements selected at currentLevel are deleted: points get a deleted mark in the
            // project database, and any other element is cast to BoundedEntity.
            if( state.isSelectedAt(currentLevel)) {
                DrawableElement element = entry.getKey();

                if( element instanceof PointEntity)
                {
                    // 标记删除
                    ProjectDatabase.getInstance().markPointDeleted(element.getEntityId());
                }else {
                    CadDataManager.getInstance().deleteEntity( (BoundedEntity)element);
                }
            }
            // Progress counts every entry, selected or not, e.g. 4 entries give 25, 50, 75, 100;
            // an empty map never enters the loop, so size is never zero here.
            int progress = ++i*100/size;
            SimpleEventPoster.postLevel(progress);
        }
        // Everything is reset afterwards, so no undo reaches back past a deletion.
        clear();
        SimpleEventPoster.postCount(12);
    }

    /**
     * getSelectedObjects - 按首次记录层级获取集合中的点对象
     *
     * @return 返回集合中的所有点对象
     */
    public ArrayList<PointEntity> getSelectedObjects(){

        ArrayList<PointEntity> pointList = new ArrayList<PointEntity>();

        // Points come out ordered by the level at which they first entered the map, over levels
        // 0..currentLevel. Within a level the HashMap order applies; deselected points are left out.
        for( int i = 0; i <= currentLevel; ++i){
            // 拣选该层的点
            Set<Map.Entry<DrawableElement, SelectionState>> entrySet = stateMap.entrySet();
            for( Map.Entry entry : entrySet){
                SelectionState state = (SelectionState)entry.getValue();
                if( state.getLevel() == i && state.isSelectedAt(currentLevel)){
                    Object element = entry.getKey();
                    // Non-point elements are left out even when selected.
                    if( element instanceof PointEntity){
                        PointEntity element_o = (PointEntity) element;
                        pointList.add(element_o);
                    }
                }
            }
        }
        return pointList;
    }

    public int getCount(){
        // Includes pending ids and every state in the map, deselected or undone ones as well, so
        // it can exceed the number actually selected.
        return pendingIds.size() + stateMap.entrySet().size();
    }

    /**
     * containsItem - 判断Map中是否有该元素存在
     *
     * @param item 查找元素
     * @return 返回是否存在
     */
    private boolean containsItem(DrawableElement item)
    {
        return stateMap.containsKey(item);
    }

    /**
     * Opens one level and adds every stakeout point and every CAD entity to it with the system
     * flag, so a single undo reverts them all together.
     */
    public void restoreLevel(){

        // 新层级
        if( currentLevel != baseLevel){
            removeStaleStates(currentLevel);
        }

        // If both source lists are empty, no select runs and currentLevel stays below the new
        // baseLevel.
        baseLevel = currentLevel+1;
        // 选中所有放样点
        StakeoutPointManager stakeoutPointManager = StakeoutPointManager.getInstance();
        ArrayList<PointEntity> pointEntityList  = stakeoutPointManager.getPoints();

        for( PointEntity point : pointEntityList){
            select(point, true);
        }

        // 选中所有CAD要素
        CadDataManager cadDataManager = CadDataManager.getInstance();
        ArrayList<DrawableElement> drawableElementList = cadDataManager.getEntities();
        for( DrawableElement element : drawableElementList){
            select(element, true);
        }
    }

    public void setPendingIds( ArrayList<Long> pointIds){
        // Replaces any earlier pending ids with the given ones.
        pendingIds.clear();
        pendingIds.addAll(pointIds);
    }
}
