-- Tables of the IBM i stand-in system (a library is a schema), in its PostgreSQL database
create schema if not exists ivlib;
drop table if exists ivlib.articoli;
create table ivlib.articoli (codice char(5) primary key, descr varchar(30), prezzo numeric(7,2), qta integer);
insert into ivlib.articoli values ('C01', 'Penna a sfera', 1.10, 120), ('C02', 'Matita', 0.50, 300),
  ('C03', 'Gomma', 0.80, 75), ('C04', 'Quaderno', 2.20, 40), ('C05', 'Righello', 1.50, 18);
