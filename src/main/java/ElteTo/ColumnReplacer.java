package ElteTo;

final class ColumnReplacer implements ColumnMatcher {

    private final TableReference context;
    
    
    /**
     * Constructor.
     * @param context The context known to contain the expressions being 
     * rewritten.
     */
    public ColumnReplacer(TableReference context) { this.context=context;  }


   /**
    * Returns true if the parse tree contains any references to the column represented.  
    * @param rootNode the root node of the parse tree
    */
    @Override
    public boolean matches(Expression rootNode, Expression column) {
      // A single column is checked directly; a composite is checked recursively.
      if(rootNode instanceof ObjectIdField)
        return matchesColumn(rootNode); 
      if(rootNode instanceof CompositeExpression)
        for( Expression child : ((CompositeExpression) rootNode).getChildren() )
          if( matches(child, column))
              return true;
      return false;
    }

    /**
     * If a column node is encountered, then this method replaces it with the matching selected item. This process is done recursively. 
     * @param rootNode The root node of the subtree
     */
    @Override
    public Expression resolve(Expression rootNode, Expression replacementColumn){
      if(rootNode instanceof ObjectIdField)
        return replaceColumn((ObjectIdField) rootNode, replacementColumn);
      if(rootNode instanceof CompositeExpression) {
            Expression[] children = ((CompositeExpression)rootNode).getChildren();
            for(int idx=0;idx<children.length;idx++)
                children[idx]=resolve(children[idx],replacementColumn);
      }
      return rootNode;
    }

    private boolean matchesColumn(Expression node) {
      if(!(node instanceof ObjectIdField))
        return false;
      ObjectIdField col=(ObjectIdField) node;
      // A table qualifier is compared only when both the column has a table and the context has a
      // non-empty alias; otherwise matching is by name alone.
      if(col.getTable()!=null && !PlatformInfo.isEmpty(context.getAlias()))
        if(PlatformInfo.equalsIgnoreCase(col.getTable().getAlias(),context.getAlias())==false)
          return false;
      for(ObjectRecord key : context.getQuery().getSelectItems())
        if(PlatformInfo.equalsIgnoreCase(col.getName(),key.getAlias()))
          return true;
      return false;
    }

    private Expression replaceColumn(ObjectIdField column,
            Expression replacementColumn) {
       ObjectRecord key = null;
       TableReference itemTable=null;
       SubQuery subQuery=context.getQuery(); 
       
       for( ObjectRecord candidateItem : subQuery.getSelectItems() )
          if(PlatformInfo.equalsIgnoreCase(column.getName(),candidateItem.getAlias()))
              {key=candidateItem;break;}
   
       if(null==key) 
          return column; // nothing to match
       // The selected item is copied with its references remapped to this context, so the query's
       // own item is left untouched.
       ObjectRecord copy=(ObjectRecord) ExpressionCopier.copy(key,null,new ContextRemapper(context));
       
       // With tables or a derived query the selected item's table is used;
       // otherwise the column's own alias is put on the query's default table.
       if(subQuery.getTables().size()>0 ||  subQuery.isDerived())
           itemTable=key.getTable();
       else if(column.getTable() != null) {
             TableReference old=subQuery.getDefaultTable();
             itemTable=TableReference.builder(old.getCatalog(),old.getSchema(),old.getName()).withAlias(column.getTable().getAlias()).build();
       }    
       // The column's alias is kept only when no replacement column is given; itemTable may stay
       // null when there are no tables, no derived query and no column table.
       return new ColumnBuilder().setExpression(copy).setTable(itemTable).setAlias(null==replacementColumn?column.getAlias():null).build();
    }

}
